/*
 * Shows a PDF thumbnail in a view holder. A bitmap cached under the entry's uri is used directly.
 * Otherwise the PDF is rendered and then cached under its original uri. Exceptions are only
 * logged.
 */
package app.ui.tasks

import com.drasabex.app.data.FileInfo

/**
 * Loads a PDF thumbnail for a FileInfo item.
 * Checks the cache first, otherwise renders one and caches it.
 */
class PdfThumbnailLoader(
    private val viewModel: ThumbnailViewHolder2,
    private val fileInfo: FileInfo
) {
    suspend fun load() {
        try {
            viewModel.thumbnailCache.fetchThumbnail(fileInfo.uri)?.let { bitmap ->
                viewModel.applyThumbnail(bitmap, "PDF preview: ${fileInfo.name}")
                return
            }
            // Local file and content uris are rendered directly. Others are opened through their
            // resolved source, and a failed open ends the load silently.
            val localUri = when {
                fileInfo.uri.scheme == "file" || fileInfo.uri.scheme == "content" -> fileInfo.uri
                else -> viewModel.resolveSource(fileInfo.uri).openStream(fileInfo.uri).getOrNull() ?: return
            }
            viewModel.onFallbackLoad()
            val bitmap = viewModel.thumbnailGenerator.loadThumbnail(localUri, "")
            bitmap?.let {
                viewModel.applyThumbnail(it, "PDF preview: ${fileInfo.name}")
                // The bitmap is stored under the original uri, not localUri, so the cache lookup
                // above finds it next time.
                viewModel.thumbnailCache.storeThumbnail(fileInfo.uri, it)
            }
        } catch (e: Exception) {
            android.util.Log.e("FileBrowserAdapter",
                "Failed to generate PDF thumbnail for ${fileInfo.name}", e)
        }
    }
}
