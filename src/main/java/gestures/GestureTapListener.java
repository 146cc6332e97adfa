package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.drasabex.app.ui.viewer.ZoomableRecyclerView;

/**
 * Tap gestures of the app, chosen by kind. Kind 2 is the PDF page list: a single tap runs its
 * single-tap callback, a double tap zooms in to twice the size around the tapped point, or back
 * out to the full width when already zoomed.
 */
public final class GestureTapListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Only the PDF page list is handled here: both callbacks cast owner to ZoomableRecyclerView
     * whatever kind holds.
     */
    public final Object owner;
    public final int kind;

    public GestureTapListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        ZoomableRecyclerView view = (ZoomableRecyclerView) owner;
        if (view.singleTapCallback != null) {
            view.singleTapCallback.invoke();
        }
        return true;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        ZoomableRecyclerView view = (ZoomableRecyclerView) owner;
        // Any scale above minScale counts as zoomed, so a double tap goes back to minScale with no
        // horizontal offset. The current scale and offset are passed as the start of the
        // animation.
        if (view.zoomScale > view.minScale) {
            ZoomableRecyclerView.animateTo(view, view.minScale, 0.0f, view.zoomScale, view.translateX);
        } else {
            // Tapping at x = 300 gives an offset of 300 × (1 − 2) = −300, and −300 + 300 × 2 =
            // 300.
            float target = 2.0f;
            // The tapped x stays in place: x maps to translateX + x * scale.
            ZoomableRecyclerView.animateTo(view, target, e.getX() * (1.0f - target), view.zoomScale, view.translateX);
        }
        return true;
    }
}
