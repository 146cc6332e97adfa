/*
 * Shows a starred file's thumbnail, preferring the settings store's cached bitmap and otherwise
 * reading the file through its provider and generating a new one.
 */
package app.ui.tasks

import android.widget.ImageView
import com.drasabex.app.data.StarredFileEntry

internal suspend fun StarredFilesAdapter.loadStarredThumbnail(
    entry: StarredFileEntry,
    thumbnailImage: ImageView
) {
    val cached = settingsStore.fetchThumbnail(entry.uri)
    if (cached != null) {
        thumbnailImage.scaleType = ImageView.ScaleType.CENTER_CROP
        thumbnailImage.setImageBitmap(cached)
        return
    }

    // Any exception here, including a failed cast, is swallowed, so the row keeps its current
    // image.
    try {
        val provider = onRowAction(entry.provider) as app.cloud.CloudProvider2
        // A failed read returns quietly, leaving the image view unchanged.
        val token = provider.readFile(entry.uri).getOrNull() ?: return

        val loaded = (repository as app.cloud.ThumbnailGenerator2).loadThumbnail(entry.uri, token)
        if (loaded != null) {
            thumbnailImage.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbnailImage.setImageBitmap(loaded)
        }
    } catch (_: Exception) {
        // Failures while rendering the thumbnail are ignored
    }
}
