/*
 * Fills a grid cell's image view with a file's thumbnail. It looks in the holder's cache first;
 * otherwise it decodes the image on the IO dispatcher and stores the result under the file's URI.
 * Any exception is logged and leaves the cell as it was.
 */
package app.ui.tasks

import android.util.Log
import android.widget.ImageView
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads an image's thumbnail into a grid cell: from the cache, else decoded down from the file (a
 * cloud file through a local copy) and cached.
 */
internal suspend fun ThumbnailLoader(holder: ThumbnailViewHolder, file: FileInfo) {
    try {
        var bitmap = holder.thumbnailCache.fetchThumbnail(file.uri)
        if (bitmap == null) {
            // File and content URIs are decoded directly. Any other scheme first goes through the
            // storage that serves the URI, and a null from there ends the load with the view
            // untouched.
            val loadUri = if (file.uri.scheme == "file" || file.uri.scheme == "content") {
                file.uri
            } else {
                ThumbnailViewHolder.resolveThumbnail(holder, file.uri).openStream(file.uri).getOrNull()
            } ?: return
            bitmap = withContext(Dispatchers.IO) {
                ImageDecodeCoroutine(loadUri, file, holder, null).invokeSuspend(Unit) as android.graphics.Bitmap?
            } ?: return
            holder.thumbnailCache.storeThumbnail(file.uri, bitmap)
        }
        // Tint, padding and scale type are reset before the bitmap is set, so no earlier styling
        // of this view stays on the image.
        holder.binding.thumbnailImageView.apply {
            imageTintList = null
            setPadding(0, 0, 0, 0)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmap)
            contentDescription = "Image preview: ${file.name}"
        }
    } catch (e: Exception) {
        Log.e("FileBrowserAdapter", "Failed to load image thumbnail for ${file.name}", e)
    }
}
