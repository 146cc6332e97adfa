/*
 * Waits 1500 ms, then asks the file browser's view model to refresh, but only if the fragment is
 * still added and its binding is non-null; otherwise it logs a skip and returns.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import app.notify.AppLogger
import kotlinx.coroutines.delay

internal class AutoRefreshCoroutine(
    private val fragment: FileBrowserFragment,
) {
    suspend operator fun invoke() {
        delay(1500L)
        // Checked after the wait because the fragment may have been detached during it.
        if (!fragment.isAdded || fragment.binding == null) {
            AppLogger.d("FileBrowserFragment: auto-refresh skipped, fragment detached")
            return
        }
        // Redacted log message; the result is not written anywhere.
        "FileBrowserFragment: executing auto-refresh now"
            .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
            .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
            .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
        fragment.fileBrowserViewModel.refresh()
    }
}
