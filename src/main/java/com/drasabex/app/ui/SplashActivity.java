/*
 * Shows a first-run intro screen, or skips straight to MainActivity. onCreate checks a stored
 * first-run flag and the launch intent; when the intro is skipped, openMain forwards any deep-link
 * data and finishes this activity. Otherwise it lays out edge-to-edge and plays one AnimatorSet
 * whose children are staggered by start delays: logo, title, tagline, six pills, then the button
 * and footer labels. floatParticle and startShimmer animate decorative views and return at once
 * when the activity is finishing or destroyed. Particle sets are kept in runningSets so that
 * onDestroy can cancel them.
 */
package com.drasabex.app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.google.android.material.button.MaterialButton;
import com.drasabex.app.R;

import app.ui.animation.AnimationEndHandler;

import java.util.ArrayList;

import kotlin.random.Random;

import kotlin.jvm.internal.Intrinsics;

import app.ui.tasks.SplashCardRunnable;
import app.ui.tasks.SplashTransitionListener;

public final class SplashActivity extends AppCompatActivity {
   public static int initialState;
   public boolean launched;
   /**
    * Holds the particle sets started by floatParticle; onDestroy cancels every entry and then
    * clears the list.
    */
   public final ArrayList<AnimatorSet> runningSets = new ArrayList<>();
   public final ArrayList<ValueAnimator> runningAnimators = new ArrayList<>();

   /**
    * Builds the set but does not start it: a 400 ms fade-in and a 28 px upward slide, both held
    * back by startDelay. onCreate uses it to stagger the pills 150 ms apart.
    */
   public static final AnimatorSet fadeSlideIn(View view, long startDelay) {
      AnimatorSet set = new AnimatorSet();
      ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.0F, 1.0F});
      fadeIn.setDuration(400L);
      ObjectAnimator slideUp = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, new float[]{28.0F, 0.0F});
      slideUp.setDuration(400L);
      slideUp.setInterpolator(new DecelerateInterpolator(2.0F));
      set.playTogether(new Animator[]{fadeIn, slideUp});
      set.setStartDelay(startDelay);
      return set;
   }

   public final void floatParticle(final View particle, int width, int height) {
      // Prevents new animators from starting after finish or destroy, when onDestroy may already
      // have cancelled the tracked ones.
      if (!this.isFinishing() && !this.isDestroyed()) {
         Random rng = Random.Default;
         rng.getClass();
         // Duration is 9000 ms plus a random offset below 4000 ms.
         long duration = rng.nextInt(4000) + 9000L;
         // Start x falls anywhere in 0..width, the sideways drift lies in -60..60 px, and the peak
         // alpha lies in 0.25..0.6.
         float startX = rng.nextFloat() * (float)width;
         float drift = (rng.nextFloat() - 0.5F) * 120.0F;
         float peakAlpha = rng.nextFloat() * 0.35F + 0.25F;
         particle.setX(startX);
         // The particle starts 20 px below the bottom edge, and the rise of height + 100 carries
         // it to 80 px above the top; on a 1000 px view it travels from 1020 to -80.
         particle.setY((float)height + 20.0F);
         particle.setTranslationX(0.0F);
         particle.setTranslationY(0.0F);
         particle.setAlpha(0.0F);
         ObjectAnimator rise = ObjectAnimator.ofFloat(particle, View.TRANSLATION_Y, new float[]{0.0F, -((float)height + 100.0F)});
         rise.setDuration(duration);
         rise.setInterpolator((TimeInterpolator)(new LinearInterpolator()));
         ObjectAnimator sway = ObjectAnimator.ofFloat(particle, View.TRANSLATION_X, new float[]{0.0F, drift});
         sway.setDuration(duration);
         sway.setInterpolator((TimeInterpolator)(new AccelerateDecelerateInterpolator()));
         ObjectAnimator fadeIn = ObjectAnimator.ofFloat(particle, View.ALPHA, new float[]{0.0F, peakAlpha});
         // The fade-in takes the first 25% of the duration and the fade-out the last 30%. With a
         // 10000 ms duration the particle brightens over 0..2500 ms, holds, then dims over
         // 7000..10000 ms.
         fadeIn.setDuration((long)((double)duration * 0.25));
         ObjectAnimator fadeOut = ObjectAnimator.ofFloat(particle, View.ALPHA, new float[]{peakAlpha, 0.0F});
         fadeOut.setDuration((long)((double)duration * 0.3));
         fadeOut.setStartDelay((long)((double)duration * 0.7));
         AnimatorSet set = new AnimatorSet();
         set.playTogether(new Animator[]{rise, sway, fadeIn, fadeOut});
         set.addListener(new SplashTransitionListener(this, particle, width, height));
         set.start();
         // Tracked so that onDestroy can cancel it if the activity goes away mid-flight.
         this.runningSets.add(set);
      }
   }

   public final void openMain() {
      final Intent intent = new Intent((Context)this, MainActivity.class);
      Intent launchIntent = this.getIntent();
      if (launchIntent != null) {
         Uri data = launchIntent.getData();
         // Only a launch carrying data is forwarded: its action, its data and a fixed set of flags
         // are put on the MainActivity intent. A launch without data starts MainActivity with a
         // bare intent.
         if (data != null) {
            intent.setAction(this.getIntent().getAction());
            intent.setData(data);
            intent.setFlags(268468224);
         }
      }

      this.startActivity(intent);
      this.overridePendingTransition(17432576, 17432577);
      // Finishing removes the splash from the task, so pressing Back in MainActivity does not
      // return here.
      this.finish();
   }

   public final void startShimmer(final View wrapper) {
      if (!this.isFinishing() && !this.isDestroyed()) {
         // Any wrapper that is not a FrameLayout with at least two children is ignored; the last
         // child is animated as the shine.
         if (wrapper instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout)wrapper;
            if (frame.getChildCount() < 2) {
               return;
            }

            View shine = frame.getChildAt(frame.getChildCount() - 1);
            float frameWidth = (float)frame.getWidth();
            if (frameWidth == 0.0F) {
               // not laid out yet, try again shortly
               wrapper.postDelayed(new SplashCardRunnable(this, wrapper, 1), 200L);
               return;
            }

            shine.setTranslationX(-frameWidth);
            // The shine starts one frame width to the left and ends 1.3 widths to the right; on a
            // 200 px frame it sweeps from -200 to 260 px over 1100 ms.
            ObjectAnimator sweep = ObjectAnimator.ofFloat(shine, View.TRANSLATION_X, new float[]{-frameWidth, frameWidth * 1.3F});
            sweep.setDuration(1100L);
            sweep.setInterpolator((TimeInterpolator)(new AccelerateDecelerateInterpolator()));
            sweep.addListener(new AnimationEndHandler(wrapper, this));
            sweep.start();
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A missing key counts as a first run because the default is true. Once the flag is false,
      // this branch always opens MainActivity before any layout is set.
      if (!this.getSharedPreferences("app_prefs", 0).getBoolean("is_first_run", true)) {
         this.openMain();
      } else {
         Intent intent = this.getIntent();
         // Even on a first run, a VIEW intent that carries data skips the intro, so the link
         // reaches MainActivity through openMain.
         if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW") && this.getIntent().getData() != null) {
            this.openMain();
         } else {
            // Lets the content draw behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
            this.setContentView(R.layout.activity_splash);

            MaterialButton getStartedButton;
            try {
               // Any failure here, whether a package lookup error or a missing tvVersion view, is
               // caught, and the rest of the intro still runs.
               String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
               ((TextView)this.findViewById(R.id.tvVersion)).setText((CharSequence)("v" + versionName));
            } catch (Exception ignored) {
               // the version label simply stays empty
            }

            getStartedButton = (MaterialButton)this.findViewById(R.id.btnGetStarted);
            getStartedButton.setOnClickListener(new androidx.navigation.b(this, 10));
            FrameLayout logoWrapper = (FrameLayout)this.findViewById(R.id.logoWrapper);
            View appName = this.findViewById(R.id.tvAppName);
            View tagline = this.findViewById(R.id.tvTagline);
            View pill1 = this.findViewById(R.id.pill1);
            View pill2 = this.findViewById(R.id.pill2);
            View pill3 = this.findViewById(R.id.pill3);
            View pill4 = this.findViewById(R.id.pill4);
            View pill5 = this.findViewById(R.id.pill5);
            View pill6 = this.findViewById(R.id.pill6);
            MaterialButton button = getStartedButton;
            View developer = this.findViewById(R.id.tvDeveloper);
            View version = this.findViewById(R.id.tvVersion);
            // The logo fades in over 500 ms while, over 615 ms, it scales up from 0.1, turns from
            // -180 degrees and drops from 60 px above; the scale and the drop overshoot before
            // settling.
            AnimatorSet logoSet = new AnimatorSet();
            View logo = (View)logoWrapper;
            ObjectAnimator logoFade = ObjectAnimator.ofFloat(logo, View.ALPHA, new float[]{0.0F, 1.0F});
            logoFade.setDuration(500L);
            ObjectAnimator logoScaleX = ObjectAnimator.ofFloat(logo, View.SCALE_X, new float[]{0.1F, 1.0F});
            logoScaleX.setDuration(615L);
            logoScaleX.setInterpolator((TimeInterpolator)(new OvershootInterpolator(2.5F)));
            ObjectAnimator logoScaleY = ObjectAnimator.ofFloat(logo, View.SCALE_Y, new float[]{0.1F, 1.0F});
            logoScaleY.setDuration(615L);
            logoScaleY.setInterpolator((TimeInterpolator)(new OvershootInterpolator(2.5F)));
            ObjectAnimator logoRotation = ObjectAnimator.ofFloat(logo, View.ROTATION, new float[]{-180.0F, 0.0F});
            logoRotation.setDuration(615L);
            logoRotation.setInterpolator((TimeInterpolator)(new DecelerateInterpolator(2.5F)));
            ObjectAnimator logoDrop = ObjectAnimator.ofFloat(logo, View.TRANSLATION_Y, new float[]{-60.0F, 0.0F});
            logoDrop.setDuration(615L);
            logoDrop.setInterpolator((TimeInterpolator)(new OvershootInterpolator(1.5F)));
            logoSet.playTogether(new Animator[]{logoFade, logoScaleX, logoScaleY, logoRotation, logoDrop});
            AnimatorSet titleSet = new AnimatorSet();
            ObjectAnimator titleFade = ObjectAnimator.ofFloat(appName, View.ALPHA, new float[]{0.0F, 1.0F});
            titleFade.setDuration(450L);
            ObjectAnimator titleSlide = ObjectAnimator.ofFloat(appName, View.TRANSLATION_Y, new float[]{30.0F, 0.0F});
            titleSlide.setDuration(450L);
            titleSlide.setInterpolator((TimeInterpolator)(new DecelerateInterpolator(2.0F)));
            titleSet.playTogether(new Animator[]{titleFade, titleSlide});
            titleSet.setStartDelay(500L);
            AnimatorSet taglineSet = new AnimatorSet();
            ObjectAnimator taglineFade = ObjectAnimator.ofFloat(tagline, View.ALPHA, new float[]{0.0F, 1.0F});
            taglineFade.setDuration(400L);
            ObjectAnimator taglineSlide = ObjectAnimator.ofFloat(tagline, View.TRANSLATION_Y, new float[]{20.0F, 0.0F});
            taglineSlide.setDuration(400L);
            taglineSlide.setInterpolator((TimeInterpolator)(new DecelerateInterpolator(2.0F)));
            taglineSet.playTogether(new Animator[]{taglineFade, taglineSlide});
            taglineSet.setStartDelay(900L);
            AnimatorSet pillSet = new AnimatorSet();
            // Each pill must exist in the layout; a missing one throws here, before any animation
            // starts.
            Intrinsics.checkNotNull(pill1);
            Intrinsics.checkNotNull(pill2);
            Intrinsics.checkNotNull(pill3);
            Intrinsics.checkNotNull(pill4);
            Intrinsics.checkNotNull(pill5);
            Intrinsics.checkNotNull(pill6);
            // Delays step by 150 ms from 1100 to 1850, so the last pill's 400 ms animation ends at
            // 2250 ms, just before the button group starts at 2300.
            pillSet.playTogether(new Animator[]{fadeSlideIn(pill1, 1100L), fadeSlideIn(pill2, 1250L), fadeSlideIn(pill3, 1400L), fadeSlideIn(pill4, 1550L), fadeSlideIn(pill5, 1700L), fadeSlideIn(pill6, 1850L)});
            AnimatorSet buttonSet = new AnimatorSet();
            ObjectAnimator buttonFade = ObjectAnimator.ofFloat(button, View.ALPHA, new float[]{0.0F, 1.0F});
            buttonFade.setDuration(450L);
            ObjectAnimator buttonSlide = ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, new float[]{30.0F, 0.0F});
            buttonSlide.setDuration(450L);
            buttonSlide.setInterpolator((TimeInterpolator)(new OvershootInterpolator(1.2F)));
            ObjectAnimator buttonScaleX = ObjectAnimator.ofFloat(button, View.SCALE_X, new float[]{0.85F, 1.0F});
            buttonScaleX.setDuration(450L);
            buttonScaleX.setInterpolator((TimeInterpolator)(new OvershootInterpolator(1.2F)));
            ObjectAnimator buttonScaleY = ObjectAnimator.ofFloat(button, View.SCALE_Y, new float[]{0.85F, 1.0F});
            buttonScaleY.setDuration(450L);
            buttonScaleY.setInterpolator((TimeInterpolator)(new OvershootInterpolator(1.2F)));
            ObjectAnimator developerFade = ObjectAnimator.ofFloat(developer, View.ALPHA, new float[]{0.0F, 1.0F});
            developerFade.setDuration(400L);
            ObjectAnimator versionFade = ObjectAnimator.ofFloat(version, View.ALPHA, new float[]{0.0F, 1.0F});
            versionFade.setDuration(400L);
            buttonSet.playTogether(new Animator[]{buttonFade, buttonSlide, buttonScaleX, buttonScaleY, developerFade, versionFade});
            buttonSet.setStartDelay(2300L);
            // Every child starts together, so only their own delays set the order: logo at 0 to
            // 615 ms, title at 500 to 950, tagline at 900 to 1300, pills at 1100 to 2250, and
            // button with footer at 2300 to 2750.
            AnimatorSet introSet = new AnimatorSet();
            introSet.playTogether(new Animator[]{logoSet, titleSet, taglineSet, pillSet, buttonSet});
            introSet.addListener(new AnimationEndHandler(this, logoWrapper, 2));
            introSet.start();
         }
      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Cancels the tracked particle sets so that they stop animating views after the activity is
      // gone; the guards in floatParticle and startShimmer keep new ones from starting.
      for (AnimatorSet set : this.runningSets) {
         set.cancel();
      }

      this.runningSets.clear();
      for (ValueAnimator animator : this.runningAnimators) {
         animator.cancel();
      }

      this.runningAnimators.clear();
   }
}
