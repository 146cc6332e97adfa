/*
 * With no folder URI it returns at once and leaves result unchanged; otherwise the recursive
 * search fills result.
 */
package app.ui.tasks

import android.net.Uri
import app.cloud.CloudProvider2

suspend fun loadFiles(
    viewModel: FileBrowserViewModel,
    folderUri: Uri?,
    query: String,
    result: MutableList<com.drasabex.app.data.FileInfo>,
    storage: CloudProvider2
) {
    viewModel.searchRecursively(folderUri ?: return, query, result, storage, 10, 0)
}
