package callbacks;

import android.animation.ValueAnimator;

import com.drasabex.app.ui.SplashBackgroundView;

/**
 * Animator update listeners of the app, chosen by kind. Kind 3 turns the splash background's
 * 0..1 animation into its wave phase in degrees and redraws it.
 */
public final class UpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object owner;
    public final int kind;

    public UpdateListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Every kind is handled this way. An owner that is not a SplashBackgroundView throws
        // ClassCastException.
        SplashBackgroundView view = (SplashBackgroundView) owner;
        // The animated value must be a Float. For example, 0.25 gives a phase of 90 degrees.
        view.phase = (Float) animation.getAnimatedValue() * 360.0F;
        view.invalidate();
    }
}
