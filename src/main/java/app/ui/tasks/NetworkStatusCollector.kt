/*
 * Collects the fragment's network monitor online flow into FileBrowserCollector2, which is given
 * the fragment and 3.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

class NetworkStatusCollector(
    private val fragment: FileBrowserFragment,
) {
    suspend fun collectNetworkStatus() {
        val networkMonitor = fragment.networkMonitor
        val collector = FileBrowserCollector2(fragment, 3)
        networkMonitor.isOnlineFlow.collect(collector)
    }
}
