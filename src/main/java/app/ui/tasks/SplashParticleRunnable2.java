/*
 * Defers one particle movement on the splash screen. When run, it checks that the activity and
 * particle are not null and then calls floatParticle with the stored view and target coordinates.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.ui.SplashActivity;

public final class SplashParticleRunnable2 implements Runnable {
    public final SplashActivity $splash;
    public final View $particle;
    /**
     * The target position is handed unchanged to floatParticle.
     */
    public final int $targetX;
    public final int $targetY;

    public SplashParticleRunnable2(SplashActivity splashActivity, View view, int i, int i2) {
        this.$splash = splashActivity;
        this.$particle = view;
        this.$targetX = i;
        this.$targetY = i2;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.$splash;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        View view = this.$particle;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "$particle");
        splashActivity.floatParticle(view, this.$targetX, this.$targetY);
    }
}
