/*
 * Fills an export grid cell with a thumbnail, trying first for a locally cached bitmap read on the
 * IO dispatcher. When there is none, a bitmap is loaded either from the item view or through an
 * IO-side job. That bitmap is stored in the adapter's memory cache keyed by the URI string and
 * passed to a further IO job before it is shown. Showing a bitmap reveals the image, hides the
 * icon and makes the icon background fully transparent.
 */
package app.ui.tasks

import android.util.Log
import android.view.View
import com.drasabex.app.data.SavedExportItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SavedExportThumbnailLoader(fragment: ExportsAdapter, item: SavedExportItem, holder: ExportGridViewHolder, preferItemView: Boolean) {
        try {
            val localCached = withContext(Dispatchers.IO) {
                SavedExportActionCoroutine(item, holder, fragment)
            }
            // A local hit goes into the memory cache and is shown with no further loading.
            if (localCached != null) {
                fragment.thumbnailCache[item.uri.toString()] = localCached
                holder.thumbnail.setImageBitmap(localCached)
                holder.thumbnail.visibility = View.VISIBLE
                holder.iconView.visibility = View.GONE
                holder.iconBackground.alpha = 0f
                return
            }

            // preferItemView chooses which loader runs; when either yields null, the cell is left
            // unchanged.
            val bitmap = if (preferItemView) {
                ExportsAdapter.loadItemThumbnail(fragment, item, holder.itemView)
            } else {
                withContext(Dispatchers.IO) {
                    ExportCardJob(item, holder, fragment)
                }
            }

            if (bitmap == null) return

            fragment.thumbnailCache[item.uri.toString()] = bitmap

            // The image is set only after this job finishes.
            withContext(Dispatchers.IO) {
                SavedExportThumbnailJob(fragment, holder, item, bitmap)
            }

            holder.thumbnail.setImageBitmap(bitmap)
            holder.thumbnail.visibility = View.VISIBLE
            holder.iconView.visibility = View.GONE
            holder.iconBackground.alpha = 0f
        } catch (e: CancellationException) {
            // Cancelled loads are dropped silently
        } catch (e: Exception) {
            // Other failures are logged as a warning with the message only, without the stack
            // trace.
            Log.w("SavedExportsAdapter", "Thumbnail load failed: ${e.message}")
        }
    }
