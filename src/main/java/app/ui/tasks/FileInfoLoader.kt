package app.ui.tasks

import android.net.Uri
import com.drasabex.app.data.FileInfo

internal class FileInfoLoader(
    private val viewModel: DocumentViewModel,
    private val uri: Uri,
    private val fileName: String,
    private val cacheKey: String,
) {
    /**
     * loadingState toggles on each call: when true it only checks the cache and clears it; when
     * false it loads and caches file info and sets it.
     */
    suspend operator fun invoke() {
        if (viewModel.loadingState.value) {
            viewModel.preferencesManager.removeStarredFile(uri)
            viewModel.loadingState.value = false
            return
        } else {
            val fileInfo: FileInfo? = viewModel.loadFileInfo()
            // Missing file info is cached as size 0 and last-modified 0.
            val fileSize = fileInfo?.size ?: 0L
            val lastModified = fileInfo?.lastModified ?: 0L
            viewModel.preferencesManager.addStarredFile(uri, fileName, cacheKey, fileSize, lastModified)
            viewModel.loadingState.value = true
        }
    }
}
