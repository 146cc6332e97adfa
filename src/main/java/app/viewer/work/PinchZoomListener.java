/*
 * Turns pinch gestures into zoom changes on a ZoomableRecyclerView by multiplying its zoomScale by
 * each event's scale factor. Steps that would leave the minScale to maxScale range are rejected
 * whole; accepted ones shift translateX around the focus, scroll vertically, clamp and redraw.
 */
package app.viewer.work;

import android.view.ScaleGestureDetector;

import com.drasabex.app.ui.viewer.ZoomableRecyclerView;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomableRecyclerView zoomView;

    public PinchZoomListener(ZoomableRecyclerView zoomView) {
        this.zoomView = zoomView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        ZoomableRecyclerView zoomableRecyclerView = this.zoomView;
        float previousScale = zoomableRecyclerView.zoomScale;
        float minScale = zoomableRecyclerView.minScale;
        float newScale = previousScale * scaleFactor;
        float maxScale = zoomableRecyclerView.maxScale;
        // Returning false leaves the event unhandled, so ScaleGestureDetector keeps accumulating
        // the factor; e.g. scale 2.9, max 3, factor 1.1 gives 3.19, rejected, and zoomScale stays
        // 2.9.
        if (!(newScale <= maxScale && minScale <= newScale)) {
            return false;
        }
        zoomableRecyclerView.zoomScale = newScale;
        // Example: translateX 0, scale 1 to 2, focusX 400 gives 0 + (1 - 2) * (400 - 0) = -400.
        float offsetX = zoomableRecyclerView.translateX;
        // Shift content so the pinch focus point stays in place
        zoomableRecyclerView.translateX = offsetX + ((1.0f - (zoomableRecyclerView.zoomScale / previousScale)) * (scaleGestureDetector.getFocusX() - zoomableRecyclerView.translateX));
        // Vertical shift uses the focus alone; scale 1 to 2 with focusY 500 gives -((int) (-1 *
        // 500)) = 500, scrolling 500 pixels down.
        zoomableRecyclerView.scrollBy(0, -((int) ((1.0f - (zoomableRecyclerView.zoomScale / previousScale)) * scaleGestureDetector.getFocusY())));
        zoomableRecyclerView.clampTranslation();
        zoomableRecyclerView.invalidate();
        return true;
    }
}
