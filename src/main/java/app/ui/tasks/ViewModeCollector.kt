/*
 * Feeds each view-mode emission to a FileBrowserCollector2, suspending until the flow completes or
 * the coroutine is cancelled.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

internal suspend fun FileBrowserFragment.collectViewModes() {
    viewModeManager.viewModeFlow.collect(FileBrowserCollector2(this, 7))
}
