/*
 * Draws an animated layered wave background. Each layer fills the area from the top of the view
 * down to a wavy edge and shades it with a vertical gradient that fades to transparent.
 * onSizeChanged starts a looping 60-second ValueAnimator whose updates go to an UpdateListener
 * built with this view, and onDraw reads phase to shift every wave. onDetachedFromWindow cancels
 * the animator.
 */
package com.drasabex.app.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import callbacks.UpdateListener;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import app.ui.tasks.AuroraWaveParams;

public final class SplashBackgroundView extends View {
   /**
    * Read by onDraw as an angle in degrees; it is converted to radians and then scaled by each
    * layer's speed.
    */
   public float phase;
   public ValueAnimator phaseAnimator;
   /**
    * Shared by all layers and reset at the start of each one, so one layer's outline never carries
    * into the next.
    */
   public final Path wavePath;
   /**
    * A fill paint whose shader is replaced for every layer in onDraw.
    */
   public final Paint wavePaint;
   /**
    * Drawn in list order, so later layers paint over earlier ones.
    */
   public final List<AuroraWaveParams> waveLayers;

   public SplashBackgroundView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      Intrinsics.checkNotNullParameter(context, "context");
      this.wavePath = new Path();
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      this.wavePaint = paint;
      this.waveLayers = CollectionsKt.listOf(new AuroraWaveParams[]{
         new AuroraWaveParams(-10149889, 40, 0.05F, 40.0F, 1.2F, 0.4F),
         new AuroraWaveParams(-8630785, 35, 0.1F, 35.0F, 1.8F, 0.6F),
         new AuroraWaveParams(-11309570, 30, 0.15F, 45.0F, 1.5F, 0.8F),
         new AuroraWaveParams(-5011201, 25, 0.12F, 25.0F, 2.2F, 0.5F),
         new AuroraWaveParams(-12285185, 20, 0.2F, 50.0F, 1.0F, 0.9F),
         new AuroraWaveParams(-8630785, 15, 0.25F, 30.0F, 2.5F, 1.2F)
      });
      this.setLayerType(2, null);
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      ValueAnimator animator = this.phaseAnimator;
      // Null if the view never received a non-zero size or has already been detached.
      if (animator != null) {
         animator.cancel();
      }

      // Only onSizeChanged creates a new animator, so after detaching the waves stay still until
      // the next non-zero size change.
      this.phaseAnimator = null;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.onDraw(canvas);
      float width = (float)this.getWidth();
      float height = (float)this.getHeight();
      float density = this.getResources().getDisplayMetrics().density;
      double phaseRadians = Math.toRadians((double)this.phase);

      for (AuroraWaveParams layer : this.waveLayers) {
         this.wavePath.reset();
         // baseY is a fraction of the view height and amplitude is scaled by density: a baseY of
         // 0.1 on an 800 px view sits at 80 px, and an amplitude of 40 at density 2.0 becomes 80
         // px.
         float baseY = layer.baseY * height;
         float amplitude = layer.amplitude * density;
         float shift = (float)(layer.speed * phaseRadians);
         this.wavePath.moveTo(0.0F, baseY);
         float step = width / (float)100;
         int index = 0;

         // trace the lower edge of the wave in 100 steps across the width
         while (true) {
            float x = (float)index * step;
            float progress = x / width;
            float frequency = layer.frequency;
            // The edge mixes two sines: 0.7 of one at the layer frequency shifted by +shift, and
            // 0.3 of one at 1.5 times that frequency shifted by -0.5 shift. The weights add up to
            // 1, so y stays within baseY plus or minus amplitude; at progress 0 with shift 0 both
            // terms are 0 and y equals baseY.
            this.wavePath
               .lineTo(
                  x,
                  (float)(
                          (Math.sin(
                             frequency * 1.5 * progress * Math.PI * 2.0 - 0.5F * shift) *
                             0.3 +
                             Math.sin(progress * frequency * Math.PI * 2.0 + shift) * 0.7
                          )
                          * amplitude
                       )
                     + baseY
               );
            // index runs from 0 to 100 inclusive, giving 101 points, and the last one lands
            // exactly at x = width.
            if (index == 100) {
               break;
            }

            ++index;
         }

         // Closing the path through both top corners makes the fill cover everything above the
         // wavy edge.
         this.wavePath.lineTo(width, 0.0F);
         this.wavePath.lineTo(0.0F, 0.0F);
         this.wavePath.close();
         // The gradient runs from the layer color at y 0 to a fully transparent value at baseY
         // plus three amplitudes, below the lowest point the edge can reach, so the fill is still
         // partly tinted along its whole edge. The alpha expression reduces to the layer opacity
         // clamped to 0..255.
         LinearGradient gradient = new LinearGradient(
            0.0F,
            0.0F,
            0.0F,
            baseY + amplitude * (float)3,
            Color.argb(
               RangesKt.coerceIn((int)((float)layer.opacity / 255.0F * 255), 0, 255),
               Color.red(layer.baseColor),
               Color.green(layer.baseColor),
               Color.blue(layer.baseColor)
            ),
            0,
            Shader.TileMode.CLAMP
         );
         // A new shader is built for each layer because every layer has its own color and its own
         // gradient end point.
         this.wavePaint.setShader(gradient);
         canvas.drawPath(this.wavePath, this.wavePaint);
      }
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // A size with a zero dimension starts nothing. A real size cancels the previous animator
      // first, so only one drives the phase at a time.
      if (width != 0 && height != 0) {
         ValueAnimator animator = this.phaseAnimator;
         if (animator != null) {
            animator.cancel();
         }

         // Animates from 0 to 1 linearly over 60000 ms and repeats; each update is delivered to
         // the UpdateListener built with this view.
         animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
         animator.setDuration(60000L);
         animator.setRepeatCount(-1);
         animator.setRepeatMode(1);
         animator.setInterpolator((TimeInterpolator)(new LinearInterpolator()));
         animator.addUpdateListener(new UpdateListener(this, 3));
         animator.start();
         this.phaseAnimator = animator;
      }
   }
}
