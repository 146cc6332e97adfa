package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

/** Run after a pause in scrolling; kind 1 hides the scroll-to-top button. */
class DelayedScrollRunnable(private val fragment: DocumentViewerFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        val binding = fragment.binding
        if (kind == 1 && binding.fab.isShown) binding.fab.hide()
    }
}
