/*
 * Loads a file's thumbnail for a view holder by trying the cache first, then reading the file
 * through its resolved provider and generating a bitmap. The result is applied with an
 * accessibility description.
 */
package app.ui.tasks

import android.util.Log
import com.drasabex.app.data.FileInfo

internal suspend fun ThumbnailViewHolder2.loadThumbnail(info: FileInfo) {
    try {
        val cached = thumbnailCache.fetchThumbnail(info.uri)
        if (cached != null) {
            applyThumbnail(cached, "Thumbnail preview of ${info.name}")
            return
        }

        val provider = resolveSource(info.uri)
        val token = provider.readFile(info.uri).getOrNull() ?: return
        // themeProvider runs only after a successful read and before generation.
        themeProvider()
        val loaded = thumbnailGenerator.loadThumbnail(info.uri, token)
        if (loaded != null) {
            applyThumbnail(loaded, "Thumbnail preview of ${info.name}")
        }
    } catch (e: Exception) {
        Log.e("FileBrowserAdapter", "Failed to load thumbnail for ${info.name}", e)
    }
}
