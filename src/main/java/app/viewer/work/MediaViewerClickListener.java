package app.viewer.work;

import android.view.View;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

/**
 * Routes a click to the fragment by action code: 0 (the image) toggles the bars, every other value
 * (the toolbar's up button) leaves the viewer.
 */
public final class MediaViewerClickListener implements View.OnClickListener {
    public final int action;
    public final MediaViewerFragment this$0;

    public MediaViewerClickListener(MediaViewerFragment this$0, int action) {
        this.this$0 = this$0;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int finalAction = this.action;
        MediaViewerFragment fragment = this.this$0;
        switch (finalAction) {
            case 0:
                fragment.toggleSystemBars();
                return;
            default:
                fragment.handleBackPress();
                return;
        }
    }
}
