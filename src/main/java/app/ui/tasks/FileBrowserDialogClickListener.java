/*
 * Dispatches file browser dialog buttons by $id. Id 0 runs a FileListRefresher, id 1 clears the
 * search and updates its banner, and id 2 applies a sort order from the checked position. Ids 3, 5
 * and 8 start the Dropbox, GitHub and OneDrive sign-in coroutines in the fragment's lifecycle
 * scope. Ids 4, 6, 7 and any other id dismiss the dialog, reset view-model state and show a
 * snackbar saying Dropbox, GitHub, GitLab or OneDrive respectively can be connected later.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.ui.FileBrowserFragment;

import java.util.Collection;

public final class FileBrowserDialogClickListener implements DialogInterface.OnClickListener {
    public final int $id;
    public final FileBrowserFragment fragment;

    public FileBrowserDialogClickListener(FileBrowserFragment fileBrowserFragment, int i) {
        this.$id = i;
        this.fragment = fileBrowserFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        FileBrowserFragment fileBrowserFragment = this.fragment;
        switch ($id) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                LifecycleOwner viewLifecycleOwner = fileBrowserFragment.getViewLifecycleOwner();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "getViewLifecycleOwner(...)");
                // Launched in the view lifecycle scope, so the refresh is cancelled when the
                // fragment's view is destroyed, even if the fragment itself remains.
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new FileListRefresher(fileBrowserFragment).run(cont));
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                fileBrowserFragment.getFileBrowserViewModel().clearSearch();
                fileBrowserFragment.updateSearchBanner(null);
                return;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileBrowserFragment, "this$0");
                // Positions 0 to 4 give NAME_ASC, NAME_DESC, DATE_NEWEST, DATE_OLDEST and
                // SIZE_LARGEST; any other position gives SIZE_SMALLEST.
                SortOrder sortOrder = i != 0 ? i != 1 ? i != 2 ? i != 3 ? i != 4 ? SortOrder.SIZE_SMALLEST : SortOrder.SIZE_LARGEST : SortOrder.DATE_OLDEST : SortOrder.DATE_NEWEST : SortOrder.NAME_DESC : SortOrder.NAME_ASC;
                FileBrowserViewModel fileBrowserViewModel = fileBrowserFragment.getFileBrowserViewModel();
                fileBrowserViewModel.getClass();
                fileBrowserViewModel.sortOrder = sortOrder;
                // The new order is always stored, but the list is rebuilt only when unfiltered
                // files exist. With no files, nothing is rebuilt now and the stored order waits
                // for a later update.
                if (!((Collection) fileBrowserViewModel.unfilteredFiles).isEmpty()) {
                    fileBrowserViewModel.updateFileList();
                }
                dialogInterface.dismiss();
                return;
            case 3:
                // Unlike id 0, this uses the fragment's own lifecycle scope, which outlives its
                // view.
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new DropboxLoginLambda(fileBrowserFragment).invoke(scope, cont));
                return;
            case 4:
                // The dialog is dismissed before the state reset and snackbar, the same order used
                // by ids 6, 7 and the default.
                dialogInterface.dismiss();
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect Dropbox anytime from the storage provider menu", 0, null, null);
                return;
            case 5:
                // The loading dialog is shown before the coroutine starts and is passed to
                // gitHubSignIn together with the fragment.
                AlertDialog alertDialogCreateLoadingDialog = fileBrowserFragment.createLoadingDialog("Contacting GitHub...");
                alertDialogCreateLoadingDialog.show();
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> GitHubSignInKt.gitHubSignIn(fileBrowserFragment, alertDialogCreateLoadingDialog, cont));
                return;
            case 6:
                dialogInterface.dismiss();
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect GitHub anytime from the storage provider menu", 0, null, null);
                return;
            case 7:
                dialogInterface.dismiss();
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect GitLab anytime from the storage provider menu", 0, null, null);
                return;
            case 8:
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> OneDriveSignInJob2Kt.signInOneDrive(fileBrowserFragment, cont));
                return;
            default:
                dialogInterface.dismiss();
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect OneDrive anytime from the storage provider menu", 0, null, null);
                return;
        }
    }
}
