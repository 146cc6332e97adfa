package app.ui.tasks

import android.app.Activity
import android.os.Handler
import kotlin.jvm.internal.Ref.BooleanRef

/**
 * Dismisses the view on either callback and, unless already started or
 * finished, posts a [DelayedTask] after 400 ms.
 */
@Suppress("unused")
internal class DelayedActionListener(
    private val code: Int,
    private val activity: Activity,
    private val handler: Handler,
    private val title: String,
    private val items: List<Any?>,
    private val callback: () -> Unit,
    private val running: BooleanRef,
    private val finished: BooleanRef,
    private val flag: kotlin.jvm.internal.w_2,
) : m2.b() {
    override fun k() {}
    override fun l(view: d.l_2) {
        view.b(false)
        val running = running
        val finished = finished
        // running and finished are shared with the posted task, so a second callback during the
        // 400 ms delay, or one after completion, does nothing.
        if (running.element || finished.element) return
        running.element = true
        // Both callbacks do the same work and differ only in the Boolean passed to the view and
        // the kind given to the task: false with 0, true with 1.
        view.b(false)
        handler.postDelayed(
            DelayedTask(
                code = code,
                finished = finished,
                items = items,
                activity = activity,
                title = title,
                callback = callback,
                running = running,
                flag = flag,
                handler = handler,
                kind = 0,
            ), 400
        )
    }
    override fun m(view: d.l_2) {
        view.b(true)
        val running = running
        val finished = finished
        if (running.element || finished.element) return
        running.element = true
        view.b(true)
        handler.postDelayed(
            DelayedTask(
                code = code,
                finished = finished,
                items = items,
                activity = activity,
                title = title,
                callback = callback,
                running = running,
                flag = flag,
                handler = handler,
                kind = 1,
            ), 400
        )
    }
}
