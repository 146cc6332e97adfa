/*
 * Ends a showcase tour by tearing down every tap-target overlay and the tour's exit button, then
 * records the tour as seen. The shared dismissed flag is set first, so other code holding the same
 * Ref sees the dismissal. Next it dismisses the referenced overlay and any TapTargetView attached
 * directly to the decor view, clears ShowcaseTour's static popup, flag and action, and stores
 * prefKey as true. onDismissed runs last.
 */
package app.ui.tasks

import android.app.Activity
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class ShowcaseDismissAction(private val dismissed: Ref.BooleanRef, private val popupRef: Ref.ObjectRef<com.getkeepsafe.taptargetview.TapTargetView?>, private val activity: Activity, private val prefKey: String, private val onDismissed: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        dismissed.element = true
        val overlay = popupRef.element
        overlay?.dismiss(false)
        val decor = activity.window.decorView as? ViewGroup
        if (decor != null) {
            // Only direct children of the decor view are checked, which catches overlays not held
            // in popupRef.
            for (idx in 0 until decor.childCount) {
                val view = decor.getChildAt(idx)
                if (view is com.getkeepsafe.taptargetview.TapTargetView) {
                    view.dismiss(false)
                }
            }
        }
        // Any exception from dismissing the exit popup is ignored, so the statics below are still
        // cleared.
        try {
            ShowcaseTour.exitButtonPopup?.dismiss()
        } catch (e: Exception) {
        }
        ShowcaseTour.exitButtonPopup = null
        ShowcaseTour.exitButtonFlag = null
        ShowcaseTour.exitAction = null
        // Mode 0 is private, and apply writes asynchronously, so the flag is visible in memory at
        // once but may reach disk later.
        activity.getSharedPreferences("drasabex_showcase_prefs", 0)
            .edit()
            .putBoolean(prefKey, true)
            .apply()
        onDismissed()
    }
}
