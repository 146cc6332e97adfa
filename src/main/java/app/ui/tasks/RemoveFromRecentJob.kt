/*
 * Runs updateRecentFiles for the item's URI on the IO dispatcher. It then reloads the preferred
 * folder so the list reflects the change, and shows a short snackbar.
 */
package app.ui.tasks

import app.cloud.updateRecentFiles
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RemoveFromRecentJob(fragment: FileBrowserFragment, item: FileInfo) {
        withContext(Dispatchers.IO) {
            updateRecentFiles(fragment.preferencesManager, item.uri)
        }
        fragment.fileBrowserViewModel.loadPreferredFolder()
        fragment.showSnackbar("Removed from recent", -1, null, null)
    }
