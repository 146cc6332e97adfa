/*
 * Sets the file browser toolbar title to the current storage provider's name whenever navigation
 * lands on the file browser destination. The provider is read from the view model only at that
 * moment, so later provider changes do not retitle the toolbar until the next arrival.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.google.android.material.appbar.MaterialToolbar;
import com.drasabex.app.R;
import com.drasabex.app.ui.FileBrowserFragment;
import kotlin.jvm.internal.Intrinsics;
import app.cloud.CloudProvider;

public final class ToolbarTitleListener implements NavController.OnDestinationChangedListener {
    public final FileBrowserFragment fragment;
    public final MaterialToolbar toolbar;

    public ToolbarTitleListener(FileBrowserFragment fileBrowserFragment, MaterialToolbar materialToolbar) {
        this.fragment = fileBrowserFragment;
        this.toolbar = materialToolbar;
    }

    @Override // androidx.navigation.NavController.OnDestinationChangedListener
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
        MaterialToolbar materialToolbar = this.toolbar;
        Intrinsics.checkNotNullParameter(materialToolbar, "$this_apply");
        Intrinsics.checkNotNullParameter(navController, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(navDestination, "destination");
        // Any other destination leaves the title untouched.
        if (navDestination.getId() != R.id.fileBrowserFragment) {
            return;
        }
        // The mapping is by enum ordinal, so reordering the CloudProvider constants changes the
        // titles. A null provider value makes the ordinal call throw.
        int ordinal = ((CloudProvider) fileBrowserFragment.getFileBrowserViewModel().getProvider().getValue()).ordinal();
        String title;
        switch (ordinal) {
            case 0:
                // Only the local option uses a string resource and can be translated; the service
                // names are fixed text.
                title = fileBrowserFragment.getString(R.string.local_storage);
                break;
            case 1:
                title = "GitHub";
                break;
            case 2:
                title = "GitLab";
                break;
            case 3:
                title = "Dropbox";
                break;
            case 4:
                title = "OneDrive";
                break;
            default:
                // Reached for any ordinal above 4, such as a provider constant that has no title
                // branch here.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        materialToolbar.setTitle(title);
    }
}
