/*
 * Collapses or re-expands the fragment's app bar as a list scrolls, but only in landscape
 * (configuration orientation 2). The collapsed flag lives on the fragment, not in this listener,
 * so each crossing of a threshold animates the bar once.
 */
package app.ui.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.drasabex.app.R;
import com.drasabex.app.ui.SavedExportsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class AppBarScrollListener extends RecyclerView.OnScrollListener {
    public final SavedExportsFragment fragment;
    public final View rootView;

    public AppBarScrollListener(SavedExportsFragment savedExportsFragment, View view) {
        this.fragment = savedExportsFragment;
        this.rootView = view;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        SavedExportsFragment savedExportsFragment = this.fragment;
        if (savedExportsFragment.getResources().getConfiguration().orientation != 2) {
            return;
        }
        View view = this.rootView;
        // A null root view, or a layout without the app bar, ends the callback with no change.
        AppBarLayout appBarLayout = view != null ? (AppBarLayout) view.findViewById(R.id.appBarLayout) : null;
        if (appBarLayout == null) {
            return;
        }
        // A downward scroll of more than 6 pixels collapses, and an upward one of more than 6
        // expands; the flag stops repeated setExpanded calls. Example: dy=10 with flag false
        // collapses, a later dy=-10 with flag true expands, and dy=-3 does nothing.
        if (dy > 6 && !savedExportsFragment.appBarCollapsed) {
            savedExportsFragment.appBarCollapsed = true;
            appBarLayout.setExpanded(false, true);
        } else {
            if (dy >= -6 || !savedExportsFragment.appBarCollapsed) {
                return;
            }
            savedExportsFragment.appBarCollapsed = false;
            appBarLayout.setExpanded(true, true);
        }
    }
}
