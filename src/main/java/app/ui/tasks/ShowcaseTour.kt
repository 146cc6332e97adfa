/*
 * Runs a guided tour built on TapTargetView overlays added to the activity's decor view. showStep
 * draws one step and hands a DelayedActionListener the step index and the same refs. The
 * object-level fields keep one floating "Exit Tour" popup and its current exit action alive across
 * steps. Callers build the step list with addTourStep, which styles each target through
 * applyTourStyle. The tour ends by clearing that shared state and recording prefKey in
 * preferences.
 */
package app.ui.tasks

import android.app.Activity
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.drasabex.app.R
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlin.jvm.internal.Ref

internal object ShowcaseTour {
    /**
     * Shared by all steps: the popup, the step flag it was created for (stored inverted), and the
     * exit action of the latest step.
     */
    var exitButtonPopup: PopupWindow? = null
    var exitButtonFlag: Boolean? = null
    var exitAction: (() -> Unit)? = null

    /**
     * Dismisses every tour overlay attached to the activity's decor view.
     */
    fun dismissOverlays(activity: Activity) {
        val group = activity.window.decorView as? ViewGroup ?: return
        val childCount = group.childCount
        for (i in 0 until childCount) {
            val child = group.getChildAt(i)
            if (child is TapTargetView) {
                child.dismiss(false)
            }
        }
    }

    /**
     * Shows the tour step at [index]. Once every step has been shown, the exit
     * button is removed, [prefKey] is marked as shown and [onFinished] runs.
     */
    fun showStep(
        index: Int,
        activity: Activity,
        handler: Handler,
        prefKey: String,
        steps: List<Pair<Boolean, TapTarget>>,
        onFinished: () -> Unit,
        tourExited: Ref.BooleanRef,
        stepHandled: Ref.BooleanRef,
        currentOverlay: Ref.ObjectRef<TapTargetView?>,
    ) {
        // Once the tour is exited, every later call stops here, so queued steps draw nothing.
        if (tourExited.element) return
        // An empty step list finishes at index 0, marking the tour shown without drawing a step.
        if (index >= steps.size) {
            // A failed dismiss is ignored, so the cleanup, the preference write and onFinished
            // still run.
            try {
                exitButtonPopup?.dismiss()
            } catch (e: Exception) {
            }
            exitButtonPopup = null
            exitButtonFlag = null
            exitAction = null
            activity.getSharedPreferences("drasabex_showcase_prefs", 0).edit().putBoolean(prefKey, true).apply()
            onFinished()
            return
        }
        stepHandled.element = false
        val step = steps[index]
        val stepFlag = step.first
        val target = step.second
        val onExit = ShowcaseDismissAction(tourExited, currentOverlay, activity, prefKey, onFinished)
        // The existing exit button is reused while the step flag stays the same
        if (exitButtonPopup != null && exitButtonFlag == !stepFlag) {
            exitAction = onExit
        } else {
            try {
                exitButtonPopup?.dismiss()
            } catch (e: Exception) {
            }
            exitButtonPopup = null
            exitButtonFlag = null
            exitAction = onExit
            val button = MaterialButton(activity, null)
            button.text = "Exit Tour"
            button.setTextSize(16.0f)
            button.setAllCaps(false)
            button.setPadding(0, 0, 0, 0)
            button.insetTop = 0
            button.insetBottom = 0
            button.setTextColor(-1)
            button.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.md_theme_light_primary)
            button.cornerRadius = (32 * activity.resources.displayMetrics.density).toInt()
            button.setOnClickListener(androidx.navigation.b(activity, 9))
            // Sizes are in dp scaled by density, so at density 3.0 the button is 420 by 192 pixels
            // with a 96-pixel corner radius.
            val width = (140 * activity.resources.displayMetrics.density).toInt()
            val height = (64 * activity.resources.displayMetrics.density).toInt()
            button.layoutParams = ViewGroup.LayoutParams(width, height)
            val window = PopupWindow(button, width, height)
            // With clipping off, the popup may extend past the screen bounds.
            window.isClippingEnabled = false
            window.elevation = 100.0f
            window.setBackgroundDrawable(null)
            // The popup is only built here; it is shown later by the runnable posted below.
            exitButtonPopup = window
            exitButtonFlag = !stepFlag
            // Show the exit button at the end edge, vertically centered
            activity.window.decorView.post(DelayedActionRunnable(8388629, 0, 2, activity))
        }
        val listener = DelayedActionListener(index, activity, handler, prefKey, steps, onFinished, stepHandled, tourExited, currentOverlay)
        val decorView = activity.window.decorView as ViewGroup
        val params = ViewGroup.LayoutParams(-1, -1)
        val content = decorView.findViewById<ViewGroup>(android.R.id.content)
        val overlay = TapTargetView(activity, decorView, content, target, listener)
        decorView.addView(overlay, params)
        // Kept in the ref that ShowcaseDismissAction and DelayedActionListener also receive.
        currentOverlay.element = overlay
    }

    /**
     * Adds a tour step highlighting the center of [anchor], provided the
     * anchor is visible and laid out.
     */
    fun addTourStep(
        density: Float,
        steps: ArrayList<Pair<Boolean, TapTarget>>,
        anchor: View,
        label: String,
        body: String,
    ) {
        // Hidden or not yet measured anchors add no step, so the list can be shorter than the
        // anchors offered.
        if (anchor.visibility != View.VISIBLE) return
        if (anchor.width == 0 || anchor.height == 0) return

        // Target the center of the anchor
        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        // For an anchor at screen position (100, 200) sized 80 by 40 at density 2.0, the center is
        // (140, 220), r is 44 and the bounds are (96, 176, 184, 264).
        val tx = loc[0] + anchor.width / 2
        val ty = loc[1] + anchor.height / 2
        val r = (22 * density).toInt()
        @Suppress("MagicNumber")
        val rawTarget =
            TapTarget.forBounds(
                Rect(tx - r, ty - r, tx + r, ty + r),
                label,
                body,
            )
        applyTourStyle(rawTarget, 22)

        // Every step added here carries flag false, so consecutive steps from this method share
        // one exit button.
        steps.add(Pair(false, rawTarget))
    }

    /**
     * Shared style applied to every tour target.
     */
    fun applyTourStyle(
        t: TapTarget,
        radius: Int,
    ) {
        t.outerCircleColor(R.color.md_theme_light_primary)
        t.outerCircleAlpha(0.96f)
        t.targetCircleColor(android.R.color.white)
        t.titleTextSize(18)
        t.descriptionTextSize(13)
        t.titleTextColor(android.R.color.white)
        t.descriptionTextColor(android.R.color.white)
        t.dimColor(android.R.color.black)
        t.drawShadow(true)
        t.cancelable(false)
        t.tintTarget(false)
        t.transparentTarget(true)
        t.targetRadius(radius)
    }
}
