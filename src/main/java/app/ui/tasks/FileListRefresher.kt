/*
 * Runs ClearRecentFilesLambda on the IO dispatcher, and only after it returns refreshes the
 * browser view model's list.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileListRefresher(
    val fragment: FileBrowserFragment,
) {
    suspend fun run() {
        val pm = fragment.preferencesManager
        withContext(Dispatchers.IO) { app.cloud.ClearRecentFilesLambda(pm, null).invokeSuspend(Unit) }
        fragment.fileBrowserViewModel.refresh()
    }
}
