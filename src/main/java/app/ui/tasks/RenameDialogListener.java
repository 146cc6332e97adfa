/*
 * Turns a click on the rename dialog's button into a coroutine. The typed name goes to a
 * RenameFileJob together with the file and the fragment, and that job runs in the fragment's
 * lifecycle scope. All inputs sit in final fields set once, so each dialog needs its own listener.
 */
package app.ui.tasks;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.FileBrowserFragment;

/** Rename dialog buttons, chosen by kind. Kind 0: "Rename", the file takes the typed name. */
public final class RenameDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final FileInfo fileInfo;
    public final FileBrowserFragment fragment;
    public final int kind;

    public RenameDialogListener(EditText input, FileInfo fileInfo, FileBrowserFragment fragment, int kind) {
        this.input = input;
        this.fileInfo = fileInfo;
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // The field is read when the button is pressed, not when the listener is built; "
                // notes.md " becomes "notes.md".
                String newName = input.getText().toString().trim();
                RenameFileJob job = new RenameFileJob(fragment, fileInfo, newName);
                // The lifecycle scope cancels the rename if the fragment is destroyed. onClick
                // returns at once, before the job ends.
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> job.invoke(cont));
                return;
            }
            default:
                throw new IllegalStateException("RenameDialogListener kind " + kind);
        }
    }
}
