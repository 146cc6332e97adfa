package app.ui.tasks

import android.animation.ValueAnimator

/** Feeds the animator's float value into the overlay's progress and
 * redraws the overlay. */
class OverlayAlphaUpdateListener(
    private val overlay: PageCurlView,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Both branches do the same thing, so any kind value animates the overlay identically.
        when (kind) {
            0 -> {
                // The cast throws if the animator was not built with float values.
                overlay.progress = animation.animatedValue as Float
                overlay.invalidate()
            }
            else -> {
                overlay.progress = animation.animatedValue as Float
                overlay.invalidate()
            }
        }
    }
}
