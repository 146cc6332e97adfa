/*
 * Starts a page-curl reveal on the container just before its next draw. It unregisters itself,
 * hides the first child and overlays a full-size PageCurlView built from that child, the end rect,
 * the start point and the corner radius. It then runs a 550 ms eased animator from 0 to 1. That
 * animator updates the overlay and has an ExpandAnimatorListener attached, which receives the
 * container, overlay and child.
 */
package app.ui.tasks;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.util.ExpandAnimatorListener;

public final class ViewTransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final ViewGroup $flip;
    public final Rect $endRect;
    public final int $startX;
    public final int $startY;
    public final int $startCornerRadius;

    public ViewTransitionPreDrawListener(ViewGroup viewGroup, Rect rect, int i, int i2, int i3) {
        this.$flip = viewGroup;
        this.$endRect = rect;
        this.$startX = i;
        this.$startY = i2;
        this.$startCornerRadius = i3;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing the listener first makes it fire once; otherwise every later pre-draw pass
        // would add another overlay and animation.
        this.$flip.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewGroup viewGroup = this.$flip;
        View childAt = viewGroup.getChildAt(0);
        if (childAt != null) {
            // INVISIBLE keeps the child's layout space while the overlay stands in for it. A
            // missing child is passed on as null.
            childAt.setVisibility(4);
        }
        Context context = viewGroup.getContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        PageCurlView pageCurlView = new PageCurlView(context, null, childAt, this.$endRect, this.$startX, this.$startY, true, this.$startCornerRadius);
        viewGroup.addView(pageCurlView, new FrameLayout.LayoutParams(-1, -1));
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimatorOfFloat.setDuration(550L);
        valueAnimatorOfFloat.setInterpolator((TimeInterpolator) PathInterpolatorCompat.create(0.2f, 0.8f, 0.2f, 1.0f));
        valueAnimatorOfFloat.addUpdateListener(new OverlayAlphaUpdateListener(pageCurlView, 1));
        valueAnimatorOfFloat.addListener(new ExpandAnimatorListener(viewGroup, pageCurlView, childAt));
        valueAnimatorOfFloat.start();
        // Returning true lets the current frame proceed with drawing.
        return true;
    }
}
