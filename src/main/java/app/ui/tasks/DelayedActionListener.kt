/*
 * Listens to a TapTargetView tutorial target and turns either kind of tap into one delayed
 * TutorialStepRunnable. The running and finished refs are passed on to that runnable, together
 * with the item list, callback, view ref and handler, so the guard here and the runnable share one
 * state.
 */
package app.ui.tasks

import android.app.Activity
import android.os.Handler
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Dismisses the view on either callback and, unless already started or
 * finished, posts a [TutorialStepRunnable] after 400 ms.
 */
internal class DelayedActionListener(
    private val code: Int,
    private val activity: Activity,
    private val handler: Handler,
    private val title: String,
    private val items: List<Pair<Boolean, TapTarget>>,
    private val callback: () -> Unit,
    private val running: BooleanRef,
    private val finished: BooleanRef,
    private val flag: kotlin.jvm.internal.Ref.ObjectRef<TapTargetView?>,
) : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) {
        view.dismiss(false)
        val running = running
        val finished = finished
        // Setting running before posting means a second tap within the 400 ms, or any tap after
        // finishing, returns without scheduling another step.
        if (running.element || finished.element) return
        running.element = true
        view.dismiss(false)
        // The last argument tells the runnable which part was tapped: 0 here and 1 for an
        // outer-circle tap.
        handler.postDelayed(
            TutorialStepRunnable(code, finished, items, activity, title, callback, running, flag, handler, 0), 400
        )
    }
    override fun onOuterCircleClick(view: TapTargetView) {
        view.dismiss(true)
        val running = running
        val finished = finished
        if (running.element || finished.element) return
        running.element = true
        view.dismiss(true)
        handler.postDelayed(
            TutorialStepRunnable(code, finished, items, activity, title, callback, running, flag, handler, 1), 400
        )
    }
}
