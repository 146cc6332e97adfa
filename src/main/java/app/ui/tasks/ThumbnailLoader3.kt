/*
 * Shows an image thumbnail for a file row, preferring the shared ThumbnailCache and otherwise
 * decoding the image on the IO dispatcher and caching the result. Both paths apply the same
 * 100,000,000-byte cap on the bitmap's allocation, and any exception is only logged.
 */
package app.ui.tasks

import android.util.Log
import com.drasabex.app.data.FileInfo
import app.cloud.ThumbnailCache
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Internal helper functions for loading image thumbnails
internal suspend fun ThumbnailLoader3(adapter: ThumbnailViewHolder2, fileInfo: FileInfo) {
    try {
        // Use a cached thumbnail only when it is wide enough and within the size limit
        val cachedBitmap = (adapter.thumbnailCache as ThumbnailCache).fetchThumbnail(fileInfo.uri)
        // A cached bitmap 400 px wide or narrower, or one over the cap, is evicted and reloaded.
        // For example, a 1000×1000 bitmap at 4 bytes per pixel uses 4,000,000 bytes and is reused.
        if (cachedBitmap != null && cachedBitmap.width > 400) {
            if (cachedBitmap.allocationByteCount.toLong() <= 100_000_000L) {
                adapter.applyThumbnail(cachedBitmap, "Image preview: ${fileInfo.name}")
                return
            }
            (adapter.thumbnailCache as ThumbnailCache).removeThumbnail(fileInfo.uri)
        } else if (cachedBitmap != null) {
            (adapter.thumbnailCache as ThumbnailCache).removeThumbnail(fileInfo.uri)
        }

        // Load from storage
        val loadUri = if (fileInfo.uri.scheme == "file" || fileInfo.uri.scheme == "content") {
            fileInfo.uri
        } else {
            adapter.resolveSource(fileInfo.uri).openStream(fileInfo.uri).getOrNull()
        }

        // For file: and content: schemes, loadUri is the file's own URI. Otherwise it comes from
        // opening the URI through the source resolved for it, and a failed open gives null, so
        // nothing is drawn.
        if (loadUri != null) {
            val previewBitmap = withContext(Dispatchers.IO, ThumbnailDecoder2(loadUri, fileInfo, adapter, null) as suspend CoroutineScope.() -> Bitmap?)

            if (previewBitmap != null) {
                val sizeInBytes = previewBitmap.allocationByteCount.toLong()
                // An oversized fresh bitmap is recycled and is never applied or cached.
                if (sizeInBytes > 100_000_000L) {
                    previewBitmap.recycle()
                } else {
                    adapter.applyThumbnail(previewBitmap, "Image preview: ${fileInfo.name}")
                    (adapter.thumbnailCache as ThumbnailCache).storeThumbnail(fileInfo.uri, previewBitmap)
                }
            }
        }
    } catch (e: Exception) {
        Log.e("FileBrowserAdapter", "Failed to load image thumbnail for ${fileInfo.name}", e)
    }
}
