package app.ui.tasks;

import com.drasabex.app.ui.FileBrowserFragment;

/** End actions of the file browser's list animations, by kind. */
public final class FileBrowserTask implements Runnable {

    public final FileBrowserFragment fragment;
    public final int kind;

    public FileBrowserTask(FileBrowserFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 4: the list has faded out for a back press; go up one folder and show it again.
        fragment.getFileBrowserViewModel().navigateUp();
        // navigateUp has already switched the folder, so the list fades back in over 120 ms
        // showing the new one.
        fragment.getBinding().fileList.animate().alpha(1.0f).setDuration(120L).start();
    }
}
