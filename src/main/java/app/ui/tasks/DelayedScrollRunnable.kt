package app.ui.tasks

import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * Run after a pause: kind 1 (after scrolling) hides the scroll-to-top button; kinds 3 and 4
 * (after a PDF export or a print) scroll the page back to where the reader was.
 */
class DelayedScrollRunnable(private val fragment: DocumentViewerFragment, private val kind: Int) : Runnable {
    override fun run() {
        // If the fragment's view is gone by the time this runs, nothing happens.
        if (fragment.view == null) return
        val binding = fragment.binding
        when (kind) {
            // Every kind other than 1 restores the saved scroll position.
            1 -> if (binding.fab.isShown) binding.fab.hide()
            else -> fragment.webViewBridge.execute(WebViewCommand.SetScrollPosition(fragment.scrollPosition))
        }
    }
}
