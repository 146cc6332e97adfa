/*
 * Starts the shimmer effect on a splash card when run. Types 0 and 1 start it unconditionally,
 * while any other type first checks that the activity is neither finishing nor destroyed.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.ui.SplashActivity;
import app.ui.animation.AnimationEndHandler;

public final class SplashCardRunnable implements Runnable {
    public final int type;
    public final SplashActivity activity;
    public final View card;

    public SplashCardRunnable(SplashActivity splashActivity, View view, int type) {
        this.type = type;
        this.activity = splashActivity;
        this.card = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        View card = this.card;
        SplashActivity splashActivity = this.activity;
        switch (type) {
            case 0: {
                int state = SplashActivity.initialState;
                splashActivity.startShimmer(card);
                return;
            }
            case 1: {
                int state = SplashActivity.initialState;
                splashActivity.startShimmer(card);
                return;
            }
            default: {
                int state = AnimationEndHandler.defaultState;
                // For delayed posts that arrive late, the shimmer is skipped on an activity that
                // is finishing or already destroyed.
                if (!splashActivity.isFinishing() && !splashActivity.isDestroyed()) {
                    splashActivity.startShimmer(card);
                }
                return;
            }
        }
    }
}
