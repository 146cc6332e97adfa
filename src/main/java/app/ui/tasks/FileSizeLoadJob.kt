/*
 * Fills the view model's directory-size cache for files not yet in it, then refreshes the
 * repository on the main thread if any size was newly computed.
 */
package app.ui.tasks

import app.cloud.CloudProvider2
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadFileSizes(
    files: List<FileInfo>,
    viewModel: FileBrowserViewModel,
    cloudProvider: CloudProvider2
) {
    var changed = false
    for (file in files) {
        if (viewModel.directorySizes.containsKey(file.uri)) continue
        try {
            val size = viewModel.getFolderSize(file.uri, cloudProvider)
            viewModel.directorySizes[file.uri] = size
            changed = true
        } catch (e: Exception) {
            // Directory size is best-effort; fall back to zero
            viewModel.directorySizes[file.uri] = 0L
        }
    }
    // A failed lookup stores 0 without setting changed, so a batch where every lookup fails
    // triggers no refresh.
    if (changed) {
        withContext(Dispatchers.Main) { RepositoryRefreshCoroutine2(viewModel, null).invokeSuspend(Unit) }
    }
}
