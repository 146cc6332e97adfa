/*
 * Wraps a delayed post as a function value: invoking it schedules a task on the fragment's content
 * view to run 2000 ms later, with mode choosing which task.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

class DelayedDocumentAction(
    private val fragment: DocumentViewerFragment,
    private val scrollSync: Boolean,
    private val state: UiState,
    private val mode: Int,
) : () -> Unit {
    private fun postAction() {
        val f = fragment
        if (mode == 0) {
            val b = f.binding!!
            // Mode 0 needs a DocumentReady state, and any other state type throws
            // ClassCastException at this cast.
            val readyState = state as DocumentReady
            val coordinator = DocumentViewerTask(f, scrollSync, readyState, 0)
            b.contentView.postDelayed(coordinator, 2000L)
        } else {
            val b2 = f.binding!!
            val runnable = DocumentCaptureRunnable(f, scrollSync, state, 0)
            b2.contentView.postDelayed(runnable, 2000L)
        }
    }

    override fun invoke() {
        postAction()
    }
}
