/*
 * Advances a showcase tour by one step: when run, it asks ShowcaseTour to show the step after
 * index, passing along the shared cancel and pending flags, the current view reference, the
 * handler and the completion callback.
 */
package app.ui.tasks

import android.app.Activity
import android.os.Handler
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlin.jvm.internal.Ref

class TutorialStepRunnable(
    private val index: Int,
    private val isCanceled: Ref.BooleanRef,
    private val targets: List<Pair<Boolean, TapTarget>>,
    private val activity: Activity,
    private val prefsKey: String,
    private val onFinish: () -> Unit,
    private val pendingNext: Ref.BooleanRef,
    private val currentView: Ref.ObjectRef<TapTargetView?>,
    private val handler: Handler,
    private val mode: Int,
) : Runnable {
    override fun run() {
        // Both branches make the same call, so mode does not change which step is shown.
        if (mode == 0) {
            ShowcaseTour.showStep(index + 1, activity, handler, prefsKey, targets, onFinish, isCanceled, pendingNext, currentView)
        } else {
            ShowcaseTour.showStep(index + 1, activity, handler, prefsKey, targets, onFinish, isCanceled, pendingNext, currentView)
        }
    }
}
