/*
 * Reacts to layout changes in one of two ways, chosen by kind. Kind 0 keeps a navigation item's
 * badge aligned with the changed view while that view is visible. Other kinds pad a fragment's
 * pdfRecyclerView so that content laid out in it sits vertically centred. That listener then
 * removes itself, so it acts only once.
 */
package app.ui.animation;

import android.graphics.Rect;
import android.view.View;

import com.drasabex.app.ui.viewer.MediaViewerFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationBarItemView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    /**
     * Kind 0 expects a NavigationBarItemView as host (the view is its icon); any other kind expects a MediaViewerFragment.
     */
    public LayoutChangeListener(Object host, int kind) {
        this.kind = kind;
        target = host;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int k = kind;
        Object target = this.target;
        switch (k) {
            case 0:
                NavigationBarItemView downloadResult = (NavigationBarItemView) target;
                // 0 is View.VISIBLE; a hidden or gone view leaves the badge as it was.
                if (v.getVisibility() == 0) {
                    BadgeDrawable checkable = downloadResult.getBadge();
                    if (checkable != null) {
                        Rect bounds = new Rect();
                        View view = v;
                        // The drawing rect is in the view's own coordinates, and the badge bounds
                        // are set from it before its coordinates are recomputed against the view.
                        view.getDrawingRect(bounds);
                        checkable.setBounds(bounds);
                        checkable.updateBadgeCoordinates(view, null);
                        break;
                    }
                }
                break;
            default:
                // Height comes from the new bounds, which are known here even before the view's
                // getHeight is updated.
                int imageHeight = bottom - top;
                MediaViewerFragment fragment = (MediaViewerFragment) target;
                View recyclerView = fragment.pdfRecyclerView;
                int viewportHeight = recyclerView.getHeight();
                // Center the content vertically once its height is known.
                if (imageHeight > 0 && viewportHeight > 0) {
                    // With a viewport of 1000 and content of 600, padding is 200 at top and
                    // bottom; content of 1200 gives -300, clamped to 0.
                    int padding = (viewportHeight - imageHeight) / 2;
                    if (padding < 0) {
                        padding = 0;
                    }
                    View recyclerView2 = fragment.pdfRecyclerView;
                    recyclerView2.setPadding(0, padding, 0, padding);
                    // Removed only after a usable measurement, so layouts that report zero height
                    // keep the listener for a later pass.
                    v.removeOnLayoutChangeListener(this);
                    break;
                }
                break;
        }
    }
}
