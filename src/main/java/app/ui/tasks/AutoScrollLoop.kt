package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Scrolls the document WebView step by step for as long as the fragment's flag stays set. */
class AutoScrollLoop(
    private val fragment: DocumentViewerFragment,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs until the scope is cancelled or hadActiveFind is cleared, about 60 steps a second. Each
     * step scrolls by zoomLevel pixels truncated, at least 1: 2.7 gives 2.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive && fragment.hadActiveFind) {
            val scrollDelta = (fragment.zoomLevel * 1.0f).coerceAtLeast(1.0f).toInt()
            fragment.binding.webView.scrollBy(0, scrollDelta)
            delay(1000L / 60)
        }
    }
}
