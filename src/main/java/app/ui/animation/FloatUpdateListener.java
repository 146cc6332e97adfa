/*
 * Passes each frame's animated value, with the end value fixed at construction, to the owner's
 * updateProgress; the animator must produce floats, or the cast fails.
 */
package app.ui.animation;

import android.animation.ValueAnimator;

public final class FloatUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DownloadResult owner;
    public final float end;

    public FloatUpdateListener(DownloadResult owner, float end) {
        this.owner = owner;
        this.end = end;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (Float) animation.getAnimatedValue();
        owner.updateProgress(animatedValue, end);
    }
}
