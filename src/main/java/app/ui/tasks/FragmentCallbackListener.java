package app.ui.tasks;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.drasabex.app.R;
import com.drasabex.app.ui.SavedExportsFragment;

/**
 * Pairs a fragment with an int code.
 */
public final class FragmentCallbackListener implements AppBarLayout.OnOffsetChangedListener {
    public final int requestCode;
    public final Fragment fragment;

    public FragmentCallbackListener(Fragment fragment, int i) {
        this.requestCode = i;
        this.fragment = fragment;
    }

    /**
     * Code 1, the saved exports screen in landscape: the bottom bar slides away as the app bar
     * collapses, and the status bar hides once the app bar is fully collapsed.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        SavedExportsFragment exports = (SavedExportsFragment) fragment;
        int range = appBarLayout.getTotalScrollRange();
        float collapsed = range > 0 ? -verticalOffset / (float) range : 0f;
        Activity activity = exports.getActivity();
        View bottomBar = activity != null ? activity.findViewById(R.id.bottom_navigation) : null;
        if (bottomBar != null) {
            bottomBar.setTranslationY(bottomBar.getHeight() * collapsed);
        }
        exports.appBarCollapsed = collapsed >= 1f;
        exports.setSystemBarsHidden(collapsed >= 1f);
    }
}
