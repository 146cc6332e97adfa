/*
 * Sends the deletion to the IO dispatcher through DeleteExportCoroutine, then updates the adapter
 * and the empty-state views back on the caller's context. Success, failure and a thrown exception
 * each end in a snackbar, shown only while the fragment still has a view.
 */
package app.ui.tasks

import android.view.View
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.SavedExportsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Deletes [item] on the IO dispatcher and removes it from the list on success. */
internal class DeleteSavedExportJob(private val fragment: SavedExportsFragment, private val item: SavedExportItem) {
    suspend operator fun invoke() {
        try {
            // The Boolean returned from the IO work chooses between updating the list and showing
            // the failure message.
            val ok = withContext(Dispatchers.IO, DeleteExportCoroutine(fragment, item, null) as suspend CoroutineScope.() -> Boolean)
            if (ok) {
                // Edits and resubmits a copy of the adapter's list; when the last item is removed,
                // the copy is empty and the empty container replaces the swipe layout.
                val curList = fragment.adapter.currentList.toMutableList()
                curList.remove(item); fragment.adapter.submitList(curList)
                if (curList.isEmpty()) { fragment.emptyContainer.visibility = View.VISIBLE; fragment.swipeRefreshLayout.visibility = View.GONE }
                if (fragment.view != null) fragment.showSnackbar("Deleted ${item.name}")
            } else if (fragment.view != null) fragment.showSnackbar("Failed to delete file")
        } catch (e: Exception) { if (fragment.view != null) fragment.showSnackbar("Error: ${e.message}") }
    }
}
