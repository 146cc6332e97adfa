package app.ui.tasks

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cloud.CloudProvider
import app.cloud.CloudProvider2
import app.cloud.ThumbnailCache
import app.cloud.ThumbnailGenerator2
import com.drasabex.app.data.Theme
import com.drasabex.app.databinding.ItemFileBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A row of the file list (list mode): the file's icon or thumbnail, name and details. The
 * providers are read at bind time, so the adapter's current storage, theme, provider and selection
 * state reach holders made earlier.
 */
class ThumbnailViewHolder2(
    @JvmField val binding: ItemFileBinding,
    val onItemClick: (Any?, Any?) -> Any?,
    val onItemLongClick: ((Any?) -> Any?)?,
    onOptionsClick: ThumbnailGenerator2,
    onContextMenuClick: ThumbnailCache,
    val onIsSelectingProvider: () -> CloudProvider2,
    val onThemeProvider: () -> Theme,
    val onOverlayLoad: () -> CloudProvider,
    val onExtraLoad: () -> Boolean,
    val onDefaultStorageProvider: (Any?) -> Any?
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * The generator and cache arrive as the onOptionsClick and onContextMenuClick parameters.
     */
    val thumbnailGenerator: ThumbnailGenerator2 = onOptionsClick
    val thumbnailCache: ThumbnailCache = onContextMenuClick
    var thumbnailJob: Job? = null
    /**
     * Each holder owns a scope on the main dispatcher, so thumbnail results are applied on the
     * main thread.
     */
    val scope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Read on every call, so a theme change reaches rows made earlier.
     */
    fun themeProvider(): Theme = onThemeProvider()

    /** The storage that serves [uri] (by its scheme), else the adapter's current one. */
    fun resolveSource(uri: Uri): CloudProvider2 =
        onDefaultStorageProvider(uri) as CloudProvider2? ?: onIsSelectingProvider()

    /** Shows [bitmap] in place of the file icon. */
    fun applyThumbnail(bitmap: Bitmap, description: String) {
        binding.listThumbnailView.apply {
            // Removes any tint left from the icon style, so the bitmap shows in its own colours.
            imageTintList = null
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmap)
            contentDescription = description
            visibility = View.VISIBLE
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift.
        binding.iconView.visibility = View.INVISIBLE
    }

    /** A fresh render is needed: the file icon stays until the thumbnail is applied. */
    fun onFallbackLoad() {
        // A recycled row may still show another file's thumbnail. Hiding it and showing the icon
        // again prevents that.
        binding.listThumbnailView.visibility = View.GONE
        binding.iconView.visibility = View.VISIBLE
    }
}
