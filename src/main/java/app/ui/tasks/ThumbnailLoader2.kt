package app.ui.tasks

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import com.drasabex.app.data.SavedExportItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the thumbnail of [item] into [holder] and keeps it in [thumbnailCache].
 */
suspend fun ExportsAdapter.thumbnailLoader2(
        item: SavedExportItem,
        holder: ViewHolder,
        showCard: Boolean
    ) {
        try {
            // Look for a thumbnail that is already available first.
            val saved = withContext(Dispatchers.IO) {
                 // Looks up a stored thumbnail off the main thread; null means none exists yet.
                 ExportItemBindingContinuation(item, holder, this@thumbnailLoader2)
            }

            if (saved != null) {
                // Cached by URI string so a rebound holder for the same item reuses the bitmap.
                thumbnailCache[item.uri.toString()] = saved
                // A transparent card background lets the thumbnail show instead of the placeholder
                // colour.
                holder.card.setCardBackgroundColor(0)
                holder.placeholder.visibility = View.GONE
                holder.thumbnail.setImageBitmap(saved)
                holder.thumbnail.visibility = View.VISIBLE
                return
            }

            // Otherwise render it from the card view or decode it from the file, then store it.
            val preview: Bitmap? = if (showCard) {
                // Card rendering uses the holder's view, so it stays on the calling dispatcher
                // rather than IO.
                renderCardThumbnail(item, holder.itemView)
            } else {
                withContext(Dispatchers.IO) {
                    ThumbnailDecoder(item, holder, this@thumbnailLoader2)
                }
            }

            if (preview != null) {
                thumbnailCache[item.uri.toString()] = preview
                withContext(Dispatchers.IO) {
                    // Saved before the bitmap is shown; a failure here skips the display and is
                    // only logged.
                    ExportThumbnailSaveCoroutine(this@thumbnailLoader2, holder, item, preview)
                }
                holder.card.setCardBackgroundColor(0)
                holder.placeholder.visibility = View.GONE
                holder.thumbnail.setImageBitmap(preview)
                holder.thumbnail.visibility = View.VISIBLE
            }
        } catch (e: CancellationException) {
            // A cancelled load simply ends without showing a thumbnail.
            return
        } catch (e: Exception) {
            Log.w("ListViewHolder", "List thumbnail load EXCEPTION: ${e.javaClass.simpleName}: ${e.message}", e)
        }
    }
