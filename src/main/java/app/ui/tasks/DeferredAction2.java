package app.ui.tasks;

import android.view.View;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

/**
 * Runs one deferred UI action, chosen by kind. Kind 1 runs once the media viewer's app bar is laid
 * out: a PDF of several pages starts below the bar and scrolls under it (the list does not clip to
 * its padding).
 */
public final class DeferredAction2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DeferredAction2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // kind is not checked; first is always taken as the app bar and second as the fragment.
        View appBar = (View) first;
        MediaViewerFragment fragment = (MediaViewerFragment) second;
        // When there is no PDF list there is nothing to pad.
        if (fragment.pdfRecyclerView != null) {
            // The top padding equals the bar's height, which is only known once the bar is laid
            // out.
            fragment.pdfRecyclerView.setPadding(0, appBar.getHeight(), 0, 0);
        }
    }
}
