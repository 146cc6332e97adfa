/*
 * Fills a file-browser row with a PDF preview. The cache is checked first. Otherwise a readable
 * URI is found, and a bitmap is generated, shown and cached. A null URI or a null bitmap ends the
 * load with the row unchanged, and any exception is only logged.
 */
package app.ui.tasks

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.widget.ImageView
import com.drasabex.app.data.FileInfo

suspend fun loadPdfThumbnail(thumbnailLoader: ThumbnailViewHolder, info: FileInfo) {
    try {
        // 1. Try to fetch cached PDF thumbnail
        val cachedThumbnail = thumbnailLoader.thumbnailCache.fetchThumbnail(info.uri)
        if (cachedThumbnail != null) {
            showPdfPreview(thumbnailLoader, cachedThumbnail, info)
            return
        }

        // 2. Get a local file URI for the PDF
        val fileUri = if (info.uri.scheme == "file" || info.uri.scheme == "content") {
            info.uri
        } else {
            ThumbnailViewHolder.resolveThumbnail(thumbnailLoader, info.uri).openStream(info.uri).getOrNull()
        } ?: return

        // 3. Generate thumbnail
        val theme = thumbnailLoader.settingsGetter.invoke()
        val bitmap = thumbnailLoader.thumbnailGenerator.loadThumbnail(fileUri, "")
        // The bitmap is shown before it is stored, so the row updates without waiting for the
        // cache write.
        if (bitmap != null) {
            showPdfPreview(thumbnailLoader, bitmap, info)
            thumbnailLoader.thumbnailCache.storeThumbnail(info.uri, bitmap)
        }
    } catch (e: Exception) {
        Log.e("FileBrowserAdapter", "Failed to generate PDF thumbnail for ${info.name}", e)
    }
}

/**
 * Clears any tint, background and padding left on the recycled image view, so the bitmap fills it,
 * center-cropped.
 */
private fun showPdfPreview(thumbnailLoader: ThumbnailViewHolder, bitmap: Bitmap, info: FileInfo) {
    thumbnailLoader.binding.thumbnailImageView.apply {
        imageTintList = null
        setBackgroundColor(Color.TRANSPARENT)
        setPadding(0, 0, 0, 0)
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageBitmap(bitmap)
        contentDescription = "PDF preview: ${info.name}"
    }
}
