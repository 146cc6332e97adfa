package app.ui.tasks

import android.widget.ImageView
import app.cloud.ThumbnailCache
import app.cloud.ThumbnailGenerator2
import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.data.Theme

suspend fun loadThumbnail(host: StarredFilesAdapter, file: StarredFileEntry, view: ImageView) {
    // A cached bitmap is shown at once and no provider is queried.
    val cachedBitmap = (host.settingsStore as ThumbnailCache).fetchThumbnail(file.uri)
    if (cachedBitmap != null) {
        view.setPadding(0, 0, 0, 0)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setImageBitmap(cachedBitmap)
        return
    }
    try {
        val provider = host.onRowAction(file.provider) as app.cloud.CloudProvider2
        // The file's text, read through its provider, is what the card is drawn from; a failed
        // result stops here with the view unchanged.
        val mimeType = provider.readFile(file.uri).getOrNull()
        if (mimeType == null) return
        val bitmap = (host.repository as ThumbnailGenerator2).loadThumbnail(file.uri, mimeType)
        // Padding is cleared and cropping applied only when a bitmap arrives, so placeholders keep
        // their layout otherwise.
        if (bitmap != null) {
            view.setPadding(0, 0, 0, 0)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            view.setImageBitmap(bitmap)
        }
    } catch (e: Exception) {
        // A failed thumbnail leaves the view as it is
    }
}
