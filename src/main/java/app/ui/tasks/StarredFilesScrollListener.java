/*
 * Collapses the starred-files app bar when the list scrolls down and expands it when it scrolls
 * up, only in landscape orientation.
 */
package app.ui.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.drasabex.app.R;
import com.drasabex.app.ui.StarredFilesFragment;

public final class StarredFilesScrollListener extends RecyclerView.OnScrollListener {
    public final StarredFilesFragment fragment;
    public final View appBar;

    public StarredFilesScrollListener(StarredFilesFragment fragment, View appBar) {
        super();
        this.fragment = fragment;
        this.appBar = appBar;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // 2 is Configuration.ORIENTATION_LANDSCAPE; in portrait nothing changes.
        if (fragment.getResources().getConfiguration().orientation != 2) return;
        AppBarLayout abl = appBar != null ? appBar.findViewById(R.id.appBarLayout) : null;
        if (abl == null) return;
        // Scroll steps of 6 px or less either way are ignored, and the fragment's appBarCollapsed
        // flag makes each direction call setExpanded only once until it reverses.
        if (dy > 6 && !fragment.appBarCollapsed) {
            fragment.appBarCollapsed = true;
            abl.setExpanded(false, true);
        } else if (dy < -6 && fragment.appBarCollapsed) {
            fragment.appBarCollapsed = false;
            abl.setExpanded(true, true);
        }
    }
}
