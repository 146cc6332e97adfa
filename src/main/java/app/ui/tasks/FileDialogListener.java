package app.ui.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import com.drasabex.app.data.FileInfo;
import com.drasabex.app.ui.FileBrowserFragment;

/** Dialog buttons about one file, chosen by kind. Kind 3: "Delete" confirmed, the file is deleted. */
public final class FileDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FileBrowserFragment fragment;
    public final FileInfo fileInfo;

    public FileDialogListener(int kind, FileBrowserFragment fragment, FileInfo fileInfo) {
        this.kind = kind;
        this.fragment = fragment;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 3:
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> DeleteFileContinuationKt.deleteFile(fragment, fileInfo, cont));
                return;
            default:
                throw new IllegalStateException("FileDialogListener kind " + kind);
        }
    }
}
