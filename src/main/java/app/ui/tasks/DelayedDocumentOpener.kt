/*
 * Waits 200 ms in the caller's coroutine, then runs findInPage with the given url.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.delay

internal suspend fun DelayedDocumentOpener(fragment: DocumentViewerFragment, url: String) {
    delay(200)
    fragment.findInPage(url)
}
