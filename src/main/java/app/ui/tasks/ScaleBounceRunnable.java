/*
 * Returns a view to full scale with a 250 ms overshoot animation; both type branches run the same
 * animation, so the type value does not change the outcome.
 */
package app.ui.tasks;

import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class ScaleBounceRunnable implements Runnable {
    public final int type;
    public final View view;

    public ScaleBounceRunnable(int type, View view) {
        this.type = type;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        View view = this.view;
        switch (type) {
            case 0:
                // Tension 2.5 carries the scale past 1 before it settles back, starting from
                // whatever scale the view has when the runnable runs.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250L).setInterpolator(new OvershootInterpolator(2.5f))
                        .start();
                return;
            default: {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250L)
                        .setInterpolator(new OvershootInterpolator(2.5f)).start();
                return;
            }
        }
    }
}
