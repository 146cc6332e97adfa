package app.ui.tasks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.ui.FileBrowserFragment;

import java.util.Collection;

/**
 * One listener class serves several fragment dialogs, and $id picks the action. The cases that end
 * in snackbars say a provider can be connected later, and they reset view-model state first.
 */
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
                int i2 = FileBrowserFragment.defaultPosition;
                s3.b.j(fileBrowserFragment, "this$0");
                LifecycleOwner viewLifecycleOwner = fileBrowserFragment.getViewLifecycleOwner();
                s3.b.i(viewLifecycleOwner, "getViewLifecycleOwner(...)");
                a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(viewLifecycleOwner), null, new FileListRefresher(fileBrowserFragment, null), 3);
                return;
            case 1:
                int i3 = FileBrowserFragment.defaultPosition;
                s3.b.j(fileBrowserFragment, "this$0");
                fileBrowserFragment.getFileBrowserViewModel().clearSearch();
                fileBrowserFragment.updateSearchBanner(null);
                return;
            case 2:
                int i4 = FileBrowserFragment.defaultPosition;
                s3.b.j(fileBrowserFragment, "this$0");
                // Maps the chosen row index to a SortOrder: 0 name ascending, 1 name descending, 2
                // newest, 3 oldest, 4 largest, and anything else smallest. Changing the row order
                // in the dialog requires changing this mapping to match.
                SortOrder sortOrder = i != 0 ? i != 1 ? i != 2 ? i != 3 ? i != 4 ? SortOrder.SIZE_SMALLEST : SortOrder.SIZE_LARGEST : SortOrder.DATE_OLDEST : SortOrder.DATE_NEWEST : SortOrder.NAME_DESC : SortOrder.NAME_ASC;
                FileBrowserViewModel fileBrowserViewModel = fileBrowserFragment.getFileBrowserViewModel();
                fileBrowserViewModel.getClass();
                fileBrowserViewModel.sortOrder = sortOrder;
                // The list is only rebuilt when files are already loaded, and the new order still
                // applies to the next load.
                if (!((Collection) fileBrowserViewModel.unfilteredFiles).isEmpty()) {
                    fileBrowserViewModel.updateFileList();
                }
                dialogInterface.dismiss();
                return;
            case 3:
                // The sign-in cases (3, 5, 8) run in the fragment's lifecycle scope rather than
                // the view lifecycle scope used by case 0.
                a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), null, new DropboxLoginLambda(fileBrowserFragment, null), 3);
                return;
            case 4:
                dialogInterface.dismiss();
                int i5 = FileBrowserFragment.defaultPosition;
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect Dropbox anytime from the storage provider menu", 0, null, null);
                return;
            case 5:
                int i6 = FileBrowserFragment.defaultPosition;
                // The loading dialog is shown before the job starts and is handed to the job,
                // which is expected to close it.
                AlertDialog alertDialogCreateLoadingDialog = fileBrowserFragment.createLoadingDialog("Contacting GitHub...");
                alertDialogCreateLoadingDialog.show();
                a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), null, new GitHubSignIn(fileBrowserFragment, alertDialogCreateLoadingDialog, null), 3);
                return;
            case 6:
                dialogInterface.dismiss();
                int i7 = FileBrowserFragment.defaultPosition;
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect GitHub anytime from the storage provider menu", 0, null, null);
                return;
            case 7:
                dialogInterface.dismiss();
                int i8 = FileBrowserFragment.defaultPosition;
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect GitLab anytime from the storage provider menu", 0, null, null);
                return;
            case 8:
                a0.a_2.K(LifecycleOwnerKt.getLifecycleScope(fileBrowserFragment), null, new OneDriveSignInJob2(fileBrowserFragment, null), 3);
                return;
            default:
                dialogInterface.dismiss();
                int i9 = FileBrowserFragment.defaultPosition;
                fileBrowserFragment.getFileBrowserViewModel().resetState();
                fileBrowserFragment.showSnackbar("You can connect OneDrive anytime from the storage provider menu", 0, null, null);
                return;
        }
    }
}
