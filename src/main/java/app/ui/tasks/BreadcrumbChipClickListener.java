/*
 * Handles a tap on a breadcrumb chip. It shrinks the chip to 95% over 100 ms. It then posts a
 * delayed runnable on the chip that receives a second animation set, which scales the chip back to
 * full size, together with a BreadcrumbClick for this chip's index.
 */
package app.ui.tasks;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.google.android.material.chip.Chip;
import com.drasabex.app.ui.BreadcrumbView;

public final class BreadcrumbChipClickListener implements View.OnClickListener {
    public final BreadcrumbView breadcrumbView;
    public final Chip chip;
    /**
     * Position handed to BreadcrumbClick along with the breadcrumb view; it is fixed when the
     * listener is built.
     */
    public final int index;

    public BreadcrumbChipClickListener(BreadcrumbView breadcrumbView, Chip chip, int i) {
        this.breadcrumbView = breadcrumbView;
        this.chip = chip;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        Chip chip = this.chip;
        BreadcrumbView breadcrumbView = this.breadcrumbView;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(breadcrumbView, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chip, "$this_apply");
        BreadcrumbClick breadcrumbClick = new BreadcrumbClick(breadcrumbView, this.index);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(chip, "scaleX", 0.95f), ObjectAnimator.ofFloat(chip, "scaleY", 0.95f));
        animatorSet.setDuration(100L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(ObjectAnimator.ofFloat(chip, "scaleX", 1.0f), ObjectAnimator.ofFloat(chip, "scaleY", 1.0f));
        animatorSet2.setDuration(100L);
        animatorSet2.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
        // The 100 ms delay equals the press animation's duration, so the hand-off happens only
        // after the shrink should have finished. The release set is built here but not started
        // here.
        chip.postDelayed(new androidx.constraintlayout.motion.widget.a_2(25, animatorSet2, breadcrumbClick), 100L);
    }
}
