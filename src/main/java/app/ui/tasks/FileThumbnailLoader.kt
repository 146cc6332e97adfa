/*
 * Loads a file's thumbnail into a view holder's image view. The bitmap comes from the thumbnail
 * cache when present; otherwise the file is read through the resolved provider and a thumbnail is
 * generated from its content. A failed read or a null generated bitmap returns without touching
 * the view, and any exception is logged and swallowed.
 */
package app.ui.tasks

import android.util.Log
import android.widget.ImageView
import com.drasabex.app.data.FileInfo

internal suspend fun FileThumbnailLoader(fragment: ThumbnailViewHolder, item: FileInfo) {
            try {
                val thumbnailUri = item.uri

                var bitmap = fragment.thumbnailCache.fetchThumbnail(thumbnailUri)

                if (bitmap == null) {
                    val cloudProvider = ThumbnailViewHolder.resolveThumbnail(fragment, thumbnailUri)

                    // getOrNull turns a failed read into null, which ends the load quietly with
                    // the view left unchanged.
                    val content = (cloudProvider.readFile(thumbnailUri)).getOrNull() ?: return

                    val theme = fragment.settingsGetter.invoke()

                    bitmap = fragment.thumbnailGenerator.loadThumbnail(thumbnailUri, content)
                    if (bitmap == null) return
                }

                fragment.binding.thumbnailImageView.apply {
                    setPadding(0, 0, 0, 0)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImageBitmap(bitmap)
                    contentDescription = "Thumbnail preview of ${item.name}"
                }
            } catch (e: Exception) {
                Log.e("FileBrowserAdapter", "Failed to load thumbnail for ${item.name}", e)
            }
        }
