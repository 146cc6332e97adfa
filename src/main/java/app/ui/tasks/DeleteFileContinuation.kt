/*
 * Looks up the file's info by URI through the view model; success refreshes the listing and shows
 * a deletion snackbar, while failure shows the error's message instead.
 */
package app.ui.tasks

import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment

suspend fun deleteFile(fragment: FileBrowserFragment, file: FileInfo) {
    fragment.fileBrowserViewModel.fetchFileInfo(file.uri).fold(
        onSuccess = {
            fragment.fileBrowserViewModel.refresh()
            fragment.showSnackbar("File deleted", -1, null, null)
        },
        onFailure = { error ->
            fragment.showSnackbar("Failed to delete file: ${error.message}", 0, null, null)
        }
    )
}
