/*
 * Spawns 14 particle views along the bottom edge of a splash container, each at a random
 * horizontal position. Each particle's own animation is scheduled through SplashParticleRunnable2
 * at 500 ms intervals. Particles start fully transparent just below the container, so nothing
 * shows until their runnable runs.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.drasabex.app.R;
import com.drasabex.app.ui.SplashActivity;
import kotlin.jvm.internal.Intrinsics;

public final class SplashParticleRunnable implements Runnable {
    public final FrameLayout container;
    public final float scale;
    public final SplashActivity activity;

    public SplashParticleRunnable(FrameLayout frameLayout, float scale, SplashActivity splashActivity) {
        this.container = frameLayout;
        this.scale = scale;
        this.activity = splashActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int state = SplashActivity.initialState;
        FrameLayout frameLayout = this.container;
        Intrinsics.checkNotNullParameter(frameLayout, "$container");
        SplashActivity splashActivity = this.activity;
        Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        int width = frameLayout.getWidth();
        int height = frameLayout.getHeight();
        // A zero width or height means the container has not been measured yet; returning avoids
        // piling particles at x 0 in an unmeasured area.
        if (width == 0 || height == 0) {
            return;
        }
        for (int index = 0; index < 14; index++) {
            kotlin.random.Random random = kotlin.random.Random.Default;
            // Size is 3 to 8 times scale, floored at 6px; for example, random 0.4 with scale 2.75
            // gives (2 + 3) * 2.75 = 13.75, truncated to 13.
            int size = (int) ((random.nextFloat() * 5.0f + 3.0f) * this.scale);
            if (size < 6) {
                size = 6;
            }
            View view = new View(splashActivity);
            view.setBackground(ContextCompat.getDrawable(splashActivity, R.drawable.splash_particle));
            view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            view.setAlpha(0.0f);
            view.setX(random.nextFloat() * width);
            // Placed one full size below the bottom edge so the particle starts out of view.
            view.setY((float) height + size);
            frameLayout.addView(view);
            // The delay is index times 500 ms, so the last of the 14 particles starts 6.5 s after
            // the first.
            view.postDelayed(new SplashParticleRunnable2(splashActivity, view, width, height), index * 500L);
        }
    }
}
