/*
 * Waits 300 ms, then asks the viewer fragment's web view bridge for the current bookmark position.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

class BookmarkPositionRequester(
    val fragment: DocumentViewerFragment,
) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(300L)
        fragment.webViewBridge.execute(com.drasabex.app.data.WebViewCommand.GetBookmarkPosition)
    }
}
