/*
 * Passes the file's URI and the new name to the view model's searchStorage and branches on the
 * returned Result. On success the view model is refreshed and a short snackbar is shown; on
 * failure a long snackbar is shown.
 */
package app.ui.tasks

import com.google.android.material.snackbar.Snackbar
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment

/** Renames [fileInfo] to [newName]; refreshes the list on success and reports the outcome in a snackbar. */
class RenameFileJob(private val fragment: FileBrowserFragment, private val fileInfo: FileInfo, private val newName: String) {
    suspend operator fun invoke() {
        // An UnsupportedOperationException gets its own message, and any other failure gets the
        // generic one; both messages include the exception's text.
        fragment.fileBrowserViewModel.searchStorage(fileInfo.uri, newName)
            .onSuccess {
                fragment.fileBrowserViewModel.refresh()
                fragment.showSnackbar("File renamed", Snackbar.LENGTH_SHORT, null, null)
            }
            .onFailure { e ->
                when (e) {
                    is UnsupportedOperationException -> fragment.showSnackbar("Renaming not supported: ${e.message}", Snackbar.LENGTH_LONG, null, null)
                    else -> fragment.showSnackbar("Failed to rename file: ${e.message}", Snackbar.LENGTH_LONG, null, null)
                }
            }
    }
}
