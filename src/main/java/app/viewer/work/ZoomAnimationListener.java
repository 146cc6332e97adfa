/*
 * Moves a ZoomableRecyclerView from one zoom scale and horizontal offset to another as a
 * ValueAnimator runs. On each frame both values are interpolated linearly on the animated
 * fraction, then the translation is clamped and the view redrawn.
 */
package app.viewer.work;

import android.animation.ValueAnimator;

import com.drasabex.app.ui.viewer.ZoomableRecyclerView;

public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final ZoomableRecyclerView recyclerView;
    public final float startScale;
    public final float endScale;
    public final float startOffsetX;
    public final float endOffsetX;

    public ZoomAnimationListener(ZoomableRecyclerView recyclerView, float startScale, float endScale, float startOffsetX, float endOffsetX) {
        this.recyclerView = recyclerView;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startOffsetX = startOffsetX;
        this.endOffsetX = endOffsetX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ZoomableRecyclerView recyclerView = this.recyclerView;
        float fraction = valueAnimator.getAnimatedFraction();
        float endScale = this.endScale;
        float startScale = this.startScale;
        // Example: start 1, end 2, fraction 0.25 gives (2 - 1) * 0.25 + 1 = 1.25.
        recyclerView.zoomScale = (endScale - startScale) * fraction + startScale;
        float endOffsetX = this.endOffsetX;
        float startOffsetX = this.startOffsetX;
        recyclerView.translateX = (endOffsetX - startOffsetX) * fraction + startOffsetX;
        // Runs after both values are set, so clamping sees the scale of the same frame.
        recyclerView.clampTranslation();
        recyclerView.invalidate();
    }
}
