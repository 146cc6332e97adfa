/*
 * Cleans up after the page-curl animation ends. It gives haptic feedback, removes the curl view,
 * reveals the target view and frees the transition bitmaps. It also clears the transition state
 * held in CoroutineLauncher's static fields, so the next transition starts with no cached bitmap
 * or snapshot and the active flag off.
 */
package app.ui.tasks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import app.util.CoroutineLauncher;
import kotlin.jvm.internal.Intrinsics;

public final class TransitionEndListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final PageCurlView curlView;
    public final View targetView;
    public final Bitmap bitmap;

    public TransitionEndListener(ViewGroup viewGroup, PageCurlView pageCurlView, View view, Bitmap bitmap) {
        this.container = viewGroup;
        this.curlView = pageCurlView;
        this.targetView = view;
        this.bitmap = bitmap;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        // Constant 1 is HapticFeedbackConstants.VIRTUAL_KEY.
        this.container.performHapticFeedback(1);
        this.container.removeView(this.curlView);
        View view = this.targetView;
        if (view != null) {
            view.setVisibility(0);
        }
        Bitmap bitmap = this.bitmap;
        // Recycling is guarded, so a bitmap already freed elsewhere is skipped.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Bitmap cached = CoroutineLauncher.cachedBitmap;
        if (cached != null && !cached.isRecycled()) {
            Bitmap current = CoroutineLauncher.cachedBitmap;
            if (current != null) {
                current.recycle();
            }
        }
        CoroutineLauncher.cachedBitmap = null;
        CoroutineLauncher.cachedSnapshot = null;
        // The flag is reset last, after both bitmaps are released and the cached references are
        // cleared.
        CoroutineLauncher.transitionActive = false;
    }
}
