/*
 * Popup-menu handler for a file entry in the file browser. Type 0 serves a short menu (open,
 * share, remove from recent, info) and any other type a fuller one (open, share, star toggle,
 * delete, info, rename). Each item id maps to one fragment action, and id 3 means something
 * different in each menu. Unknown ids return false, so the menu treats the click as unhandled.
 * Removing from recent and toggling the star run as coroutines on the fragment's lifecycle scope,
 * so they are cancelled once that lifecycle is destroyed.
 */
package app.ui.tasks;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.FileBrowserFragment;

public final class FileItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final int type;
    public final View anchorView;
    public final FileBrowserFragment fragment;
    public final FileInfo fileInfo;

    public FileItemMenuListener(View view, FileBrowserFragment fileBrowserFragment, FileInfo fileInfo, int type) {
        this.type = type;
        this.anchorView = view;
        this.fragment = fileBrowserFragment;
        this.fileInfo = fileInfo;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int type = this.type;
        boolean handled = true;
        FileInfo fileInfo = this.fileInfo;
        FileBrowserFragment fragment = this.fragment;
        View anchorView = this.anchorView;
        switch (type) {
            case 0: {
                int itemId = menuItem.getItemId();
                if (itemId == 1) {
                    // The name comes from the URI hash, and openFile receives the same name that
                    // was just set on the anchor; for example, a hash of 42 gives file_card_42.
                    // The name must be set before openFile is called.
                    String transitionName = "file_card_" + fileInfo.getUri().hashCode();
                    anchorView.setTransitionName(transitionName);
                    fragment.openFile(anchorView, transitionName, fileInfo);
                } else if (itemId == 2) {
                    fragment.shareFile(fileInfo);
                } else if (itemId == 3) {
                    // Default start means the job begins at once rather than waiting for a later
                    // trigger.
                    kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> RemoveFromRecentJobKt.RemoveFromRecentJob(fragment, fileInfo, cont));
                } else if (itemId == 5) {
                    fragment.showFileInfo(fileInfo);
                } else {
                    handled = false;
                }
                return handled;
            }
            default: {
                switch (menuItem.getItemId()) {
                    case 1: {
                        String transitionName = "file_card_" + fileInfo.getUri().hashCode();
                        anchorView.setTransitionName(transitionName);
                        fragment.openFile(anchorView, transitionName, fileInfo);
                        break;
                    }
                    case 2:
                        fragment.shareFile(fileInfo);
                        break;
                    case 3:
                        // This is the same id 3 as in the short menu, but here it toggles the star
                        // state instead of removing the file from recent items.
                        kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new StarToggler(fragment, fileInfo).run(cont));
                        break;
                    case 4:
                        // Deletion happens only from the positive button, through
                        // DialogActionListener type 3; Cancel passes a null listener, so it just
                        // closes the dialog.
                        new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Delete File")
                                .setMessage("Are you sure you want to delete " + fileInfo.getName()
                                        + "? This action cannot be undone.").setPositiveButton("Delete", new DialogActionListener(3, fragment, fileInfo))
                                .setNegativeButton("Cancel", null).show();
                        break;
                    case 5:
                        fragment.showFileInfo(fileInfo);
                        break;
                    case 6: {
                        ViewGroup container = new FrameLayout(fragment.requireContext());
                        // This is 24dp converted to pixels: density 2.75 gives 66px, so the
                        // horizontal margins are 66 and the vertical ones 33 after integer
                        // halving.
                        int margin = (int) (24 * fragment.getResources().getDisplayMetrics().density);
                        EditText input = new EditText(fragment.requireContext());
                        input.setText(fileInfo.getName());
                        input.setSelectAllOnFocus(true);
                        input.setSingleLine(true);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field fills the
                        // dialog width and is one line tall.
                        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                        int verticalMargin = margin / 2;
                        params.setMargins(margin, verticalMargin, margin, verticalMargin);
                        container.addView(input, params);
                        // create is used instead of show so the window can be adjusted before the
                        // dialog appears.
                        Dialog dialog = new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Rename File").setView(container)
                                .setPositiveButton("Rename", new RenameDialogListener(input, fileInfo, fragment, 0)).setNegativeButton("Cancel", null).create();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // Soft input mode 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the
                            // keyboard opens with the dialog.
                            window.setSoftInputMode(4);
                        }
                        dialog.show();
                        // Focus is requested after show; with select-all-on-focus, the whole
                        // current name is selected, so typing replaces it.
                        input.requestFocus();
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        }
    }
}
