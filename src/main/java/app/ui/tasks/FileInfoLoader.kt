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
     * loadingState (the viewer's starred flag) toggles on each call: when true it unstars the uri
     * and clears it; when false it loads file info, stars the uri with it and sets it.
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
