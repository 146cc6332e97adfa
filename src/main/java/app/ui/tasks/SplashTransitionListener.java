/*
 * When the splash animation ends, starts the particle effect at the reveal point, unless the
 * activity is finishing or destroyed.
 */
package app.ui.tasks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.drasabex.app.ui.SplashActivity;

public final class SplashTransitionListener extends AnimatorListenerAdapter {
    public final SplashActivity activity;
    public final int revealX;
    public final int revealY;
    public final View view;

    public SplashTransitionListener(SplashActivity splashActivity, View view, int i, int i2) {
        this.activity = splashActivity;
        this.view = view;
        this.revealX = i;
        this.revealY = i2;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The animation can end after the activity has gone, and touching its views then would act
        // on a screen that no longer exists.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        this.activity.floatParticle(this.view, this.revealX, this.revealY);
    }
}
