package app.ui.tasks

import android.app.Activity
import android.os.Handler
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlin.jvm.internal.Ref

/**
 * One tour step's tap target: a tap on the target (mode 0) or around it (mode 1) closes it and,
 * once per step, shows the next step after the close animation.
 */
class TourStepListener(
    private val index: Int,
    private val activity: Activity,
    private val handler: Handler,
    private val prefKey: String,
    private val steps: List<Pair<Boolean, TapTarget>>,
    private val onFinished: () -> Unit,
    private val stepHandled: Ref.BooleanRef,
    private val tourExited: Ref.BooleanRef,
    private val currentOverlay: Ref.ObjectRef<TapTargetView?>,
) : TapTargetView.Listener() {

    override fun onTargetClick(view: TapTargetView) = next(view, 0)

    override fun onOuterCircleClick(view: TapTargetView) = next(view, 1)

    private fun next(view: TapTargetView, mode: Int) {
        if (stepHandled.element || tourExited.element) return
        stepHandled.element = true
        view.dismiss(true)
        handler.postDelayed(
            TutorialStepRunnable(index, tourExited, steps, activity, prefKey, onFinished, stepHandled, currentOverlay, handler, mode),
            300L,
        )
    }
}
