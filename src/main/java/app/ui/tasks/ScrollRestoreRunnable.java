package app.ui.tasks;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.ui.FileBrowserFragment;

/**
 * Restores a list's scroll position, chosen by kind. Kind 1: the file browser's list back at the
 * saved row and offset.
 */
public final class ScrollRestoreRunnable implements Runnable {
    public final int position;
    public final int offset;
    public final int kind;
    public final Object owner;

    public ScrollRestoreRunnable(int position, int offset, int kind, Object owner) {
        this.position = position;
        this.offset = offset;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                FileBrowserFragment fragment = (FileBrowserFragment) owner;
                if (fragment._binding == null) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = fragment._binding.recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
                }
                return;
            }
            default:
                throw new IllegalStateException("ScrollRestoreRunnable kind " + kind);
        }
    }
}
