package app.ui.tasks;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.drasabex.app.ui.StarredFilesFragment;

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

    /** Kind 2 (starred files, landscape): the status bar hides once the app bar is fully collapsed. */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (requestCode == 2) {
            StarredFilesFragment starred = (StarredFilesFragment) fragment;
            boolean collapsed = appBarLayout.getTotalScrollRange() > 0
                    && -verticalOffset >= appBarLayout.getTotalScrollRange();
            starred.setStatusBarHidden(collapsed);
        }
    }
}
