package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

/** Posts a [PrintRunnable] of the given kind on the content view after a 500 ms delay. */
internal class DelayedFragmentAction(private val kind: Int, private val fragment: DocumentViewerFragment, private val callback: UiState) : () -> Unit {
    private fun post() {
        // This requires the view binding to be present, so the action must not run after the view
        // is destroyed.
        val b = fragment.binding!!
        when (kind) {
            // Kind 0 passes 0 to the runnable, and every other kind passes 1, so values outside 0
            // and 1 act like 1.
            0 -> b.contentView.postDelayed(PrintRunnable(0, fragment, callback), 500)
            else -> b.contentView.postDelayed(PrintRunnable(1, fragment, callback), 500)
        }
    }

    override fun invoke(): Unit = post()
}
