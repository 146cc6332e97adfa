/*
 * Lays out pages as a normal RecyclerView but draws them scaled and shifted horizontally, then
 * remaps touches so children receive coordinates in their own unscaled layout. zoomScale and
 * translateX are the shared state that dispatchDraw, dispatchTouchEvent and clampTranslation all
 * read, and one-finger drags pan the content only while it is zoomed. The pinch and tap detectors
 * see every event first, and animateTo runs a 0-to-1 animator that ZoomAnimationListener uses to
 * move between start and target values.
 */
package com.drasabex.app.ui.viewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import gestures.GestureTapListener;

import app.viewer.work.PinchZoomListener;
import app.viewer.work.ZoomAnimationListener;

public final class ZoomableRecyclerView extends RecyclerView {
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public float zoomScale = 1.0f;
    public float translateX = 0.0f;
    public final float minScale = 1.0f;
    public final float maxScale = 5.0f;
    public float lastTouchX;
    public Function0<Unit> singleTapCallback;
    public ValueAnimator zoomAnimator;

    public ZoomableRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZoomableRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this));
        this.gestureDetector = new GestureDetector(context, new GestureTapListener(this, 2));
    }

    public final Function0<Unit> getOnSingleTapCallback() {
        return this.singleTapCallback;
    }

    public final void setOnSingleTapCallback(Function0<Unit> callback) {
        this.singleTapCallback = callback;
    }

    public final void clampTranslation() {
        // At scale 1 or below there is nothing to pan, so the offset is reset. Otherwise, with
        // width 1000 and scale 2, maxTranslate is 1000 and translateX is held in [-1000, 0], so
        // 300 becomes 0 and -1500 becomes -1000.
        if (this.zoomScale <= 1.0f) {
            this.translateX = 0.0f;
            return;
        }
        int width = getWidth();
        float maxTranslate = (this.zoomScale - 1.0f) * width;
        this.translateX = Math.max(Math.min(this.translateX, 0.0f), -maxTranslate);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Translating before scaling draws a child point x at translateX + x * zoomScale; save and
        // restore keep the transform from leaking into later drawing.
        if (this.zoomScale > 1.0f) {
            canvas.translate(this.translateX, 0.0f);
            float f = this.zoomScale;
            canvas.scale(f, f);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        this.scaleDetector.onTouchEvent(ev);
        this.gestureDetector.onTouchEvent(ev);
        // Multi-finger events are consumed here, so pinches never reach the children or the list's
        // own scrolling.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        switch (ev.getActionMasked()) {
            // 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE.
            case 0:
                this.lastTouchX = ev.getX();
                break;
            case 1:
                break;
            case 2:
                if (this.zoomScale > 1.0f) {
                    float dx = ev.getX() - this.lastTouchX;
                    this.translateX += dx;
                    clampTranslation();
                    invalidate();
                }
                // lastTouchX is updated even when not zoomed, so a pan that starts right after
                // zooming does not jump.
                this.lastTouchX = ev.getX();
                break;
        }
        if (this.zoomScale > 1.0f) {
            // Children are laid out unscaled, so the position is mapped back before dispatching.
            MotionEvent scaledEvent = MotionEvent.obtain(ev);
            // Inverse of the draw transform: with translateX -500 and scale 2, a touch at x 300
            // maps to (300 + 500) / 2 = 400; y is only divided because there is no vertical
            // offset. The copy is recycled after dispatch.
            scaledEvent.setLocation((ev.getX() - this.translateX) / this.zoomScale, ev.getY() / this.zoomScale);
            boolean zDispatchTouchEvent = super.dispatchTouchEvent(scaledEvent);
            scaledEvent.recycle();
            return zDispatchTouchEvent;
        }
        return super.dispatchTouchEvent(ev);
    }

    public static final void animateTo(ZoomableRecyclerView view, float targetScale, float targetTranslateX, float startScale, float startTranslateX) {
        // A running animation is cancelled first so that two animators never write the zoom state
        // at the same time.
        ValueAnimator runningAnimator = view.zoomAnimator;
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300L);
        // The animator only produces a fraction over 300 ms; the listener maps it between the
        // start and target scale and offset.
        animator.addUpdateListener(new ZoomAnimationListener(view, startScale, targetScale, startTranslateX, targetTranslateX));
        animator.start();
        // Kept so that the next call can cancel this animation.
        view.zoomAnimator = animator;
    }
}
