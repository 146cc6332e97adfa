/*
 * Runs one of several end-of-animation actions, chosen by an integer kind fixed at construction,
 * and casts the untyped owner and view references to whatever that kind needs. Kind 2 treats them
 * as a SplashActivity and a logo wrapper. It starts looping idle animations, adds each animator to
 * the activity's shared runningAnimators list, posts a particle task and schedules staggered pill
 * reveals. Kind 0 treats them as a DrawerLayout and a drawer view, and closes the drawer at once.
 * Every other kind, including the 3 set by the two-argument constructor, posts the next splash
 * card step after a delay.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.button.MaterialButton;
import com.drasabex.app.R;
import com.drasabex.app.ui.SplashActivity;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import app.ui.tasks.SplashCardRunnable;
import app.ui.tasks.SplashParticleRunnable;

public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public static final int KIND_NONE = 0;
    public static int defaultState;
    /**
     * Kind set by the two-argument constructor; onAnimationEnd has no case for 3, so it falls to
     * the default branch and expects a SplashActivity owner and a card view.
     */
    private static final int KIND_SELF_CONTAINED = 3;

    public final int kind;
    /**
     * Untyped so one class can serve all kinds; each branch casts it, so passing the wrong type
     * for the kind fails with ClassCastException only when the animation ends.
     */
    public final Object owner;
    public final Object view;

    public AnimationEndHandler(KeyEvent.Callback callback, View view, int kind) {
        this.kind = kind;
        owner = callback;
        this.view = view;
    }

    /**
     * Argument order is view first, then owner, the reverse of the other constructor.
     */
    public AnimationEndHandler(Object view, Object owner) {
        kind = KIND_SELF_CONTAINED;
        this.view = view;
        this.owner = owner;
    }

    /**
     * Kind 0 closes the drawer and restores its scrim, kind 2 starts the splash
     * idle animations, any other kind schedules the next splash card step.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        int k = kind;
        Object o = owner;
        Object v = view;
        switch (k) {
            case 2: {
                SplashActivity activity = (SplashActivity) o;
                FrameLayout logoWrapper = (FrameLayout) v;
                // These lookups may return null and are checked before use; the wrapper itself is
                // not checked.
                ImageView logoImage = (ImageView) logoWrapper.findViewById(R.id.ivLogoImage);
                View logoGlow = logoWrapper.findViewById(R.id.logoGlow);
                MaterialButton getStartedButton = (MaterialButton) activity.findViewById(R.id.btnGetStarted);

                // Moves the wrapper 14 px up and back; with REVERSE one pass up takes 2615 ms and
                // the next pass down takes the same.
                ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(logoWrapper, View.TRANSLATION_Y, 0.0f, -14.0f);
                floatAnimator.setDuration(2615L);
                floatAnimator.setRepeatCount(ValueAnimator.INFINITE);
                floatAnimator.setRepeatMode(ValueAnimator.REVERSE);
                floatAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                floatAnimator.start();
                // The list belongs to the activity and is shared with it, so every looping
                // animator started below is recorded there.
                ArrayList animators = activity.runningAnimators;
                animators.add(floatAnimator);

                if (logoGlow != null) {
                    ObjectAnimator glowAnimator = ObjectAnimator.ofFloat(logoGlow, View.ALPHA, 0.15f, 0.55f);
                    glowAnimator.setDuration(2153L);
                    glowAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    glowAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    glowAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    glowAnimator.start();
                    animators.add(glowAnimator);
                }

                if (logoImage != null) {
                    // Scales the logo by up to 4.5 percent; both axes use the same duration and
                    // start together in the set, so the scale stays uniform.
                    ObjectAnimator pulseX = ObjectAnimator.ofFloat(logoImage, View.SCALE_X, 1.0f, 1.045f);
                    pulseX.setDuration(2461L);
                    pulseX.setRepeatCount(ValueAnimator.INFINITE);
                    pulseX.setRepeatMode(ValueAnimator.REVERSE);
                    pulseX.setInterpolator(new AccelerateDecelerateInterpolator());
                    ObjectAnimator pulseY = ObjectAnimator.ofFloat(logoImage, View.SCALE_Y, 1.0f, 1.045f);
                    pulseY.setDuration(2461L);
                    pulseY.setRepeatCount(ValueAnimator.INFINITE);
                    pulseY.setRepeatMode(ValueAnimator.REVERSE);
                    pulseY.setInterpolator(new AccelerateDecelerateInterpolator());
                    AnimatorSet pulseSet = new AnimatorSet();
                    pulseSet.playTogether(pulseX, pulseY);
                    pulseSet.start();
                    // The two axis animators are recorded, not the AnimatorSet that started them.
                    animators.add(pulseX);
                    animators.add(pulseY);
                }

                if (logoImage != null) {
                    // Rocks the logo between -2 and +2 degrees, one sweep every 4200 ms.
                    ObjectAnimator tiltAnimator = ObjectAnimator.ofFloat(logoImage, View.ROTATION, -2.0f, 2.0f);
                    tiltAnimator.setDuration(4200L);
                    tiltAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    tiltAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    tiltAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    tiltAnimator.start();
                    animators.add(tiltAnimator);
                }

                if (getStartedButton != null) {
                    // The button pulses by up to 10 percent on both axes, in step for the same
                    // reason as the logo pulse.
                    ObjectAnimator buttonX = ObjectAnimator.ofFloat(getStartedButton, View.SCALE_X, 1.0f, 1.1f);
                    buttonX.setDuration(2000L);
                    buttonX.setRepeatCount(ValueAnimator.INFINITE);
                    buttonX.setRepeatMode(ValueAnimator.REVERSE);
                    buttonX.setInterpolator(new AccelerateDecelerateInterpolator());
                    ObjectAnimator buttonY = ObjectAnimator.ofFloat(getStartedButton, View.SCALE_Y, 1.0f, 1.1f);
                    buttonY.setDuration(2000L);
                    buttonY.setRepeatCount(ValueAnimator.INFINITE);
                    buttonY.setRepeatMode(ValueAnimator.REVERSE);
                    buttonY.setInterpolator(new AccelerateDecelerateInterpolator());
                    AnimatorSet buttonSet = new AnimatorSet();
                    buttonSet.playTogether(buttonX, buttonY);
                    buttonSet.start();
                    animators.add(buttonX);
                    animators.add(buttonY);
                }

                FrameLayout particles = (FrameLayout) activity.findViewById(R.id.particlesContainer);
                if (particles != null) {
                    float density = activity.getResources().getDisplayMetrics().density;
                    // Posted to the container's queue rather than run inline, so the particle task
                    // runs on a later main-thread pass; it receives the display density along with
                    // the container and activity.
                    particles.post(new SplashParticleRunnable(particles, density, activity));
                }

                // Reveal the pills one after another, 600 ms apart.
                int index = 0;
                for (Object pillId : CollectionsKt.listOf(new Integer[]{R.id.pill1, R.id.pill2, R.id.pill3,
                        R.id.pill4, R.id.pill5, R.id.pill6})) {
                    int next = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    View pill = activity.findViewById(((Number) pillId).intValue());
                    if (pill != null) {
                        // Delay is index * 600 + 400 ms, so pill1 appears at 400 ms, pill2 at 1000
                        // ms and pill6 at 3400 ms; a missing pill is skipped without shifting the
                        // others.
                        pill.postDelayed(new SplashCardRunnable(activity, pill, 0), index * 600L + 400);
                    }
                    index = next;
                }
                break;
            }
            default: {
                View card = (View) v;
                // Mode 2 card step, started 3800 ms after this animation ends.
                card.postDelayed(new SplashCardRunnable((SplashActivity) o, card, 2), 3800L);
                break;
            }
            case 0: {
                DrawerLayout drawerLayout = (DrawerLayout) o;
                // Passing false closes the drawer without its slide animation.
                drawerLayout.closeDrawer((View) v, false);
                // The ARGB int -1728053248 is 0x99000000; ScrimColors reads its alpha.
                drawerLayout.setScrimColor(-1728053248);
                break;
            }
        }
    }
}
