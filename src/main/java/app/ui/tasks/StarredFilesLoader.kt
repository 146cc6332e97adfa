/*
 * Reloads the starred list. Entries are read on the IO dispatcher, filtered by the current storage
 * query, sorted by the chosen order and pushed to the adapter through a DiffUtil diff. It then
 * syncs the adapter's view mode, switches between the list and the empty views, and starts a
 * background refresh in the receiver scope without waiting for it.
 */
package app.ui.tasks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import com.drasabex.app.R
import com.drasabex.app.ui.StarredFilesFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadStarredFiles(fragment: StarredFilesFragment) {
        val allFiles = withContext(Dispatchers.IO) {
            fragment.preferencesManager.loadStarred()
        }

        val filtered = if (fragment.currentSearchQuery == null) {
            allFiles
        } else {
            // The "LOCAL" filter also matches entries whose provider is "Local Storage".
            allFiles.filter { entry ->
                entry.provider == fragment.currentSearchQuery ||
                    (fragment.currentSearchQuery == "LOCAL" && entry.provider == "Local Storage")
            }
        }

        // Name sorts ignore case; any other order falls back to newest starred first.
        val sorted = when (fragment.sortOrder) {
            "Name (A-Z)" -> filtered.sortedBy { it.name.lowercase() }
            "Provider" -> filtered.sortedBy { it.provider }
            "Name (Z-A)" -> filtered.sortedByDescending { it.name.lowercase() }
            else -> filtered.sortedByDescending { it.starredAt }
        }

        val oldList = fragment.adapter.items
        // The new items are set before dispatch, so the adapter reports the new sizes when
        // DiffUtil notifies it.
        fragment.adapter.items = sorted
        val diffResult = DiffUtil.calculateDiff(StarredFilesDiffCallback(oldList, sorted))
        diffResult.dispatchUpdatesTo(fragment.adapter)

        val storedMode = fragment.viewMode
        // The diff compares only items, so a change of view mode needs a full rebind.
        if (fragment.adapter.viewMode != storedMode) {
            fragment.adapter.viewMode = storedMode
            fragment.adapter.notifyDataSetChanged()
        }

        fragment.recyclerView.visibility = if (sorted.isNotEmpty()) View.VISIBLE else View.GONE
        fragment.emptyState.visibility = if (sorted.isEmpty()) View.VISIBLE else View.GONE

        // Update empty message based on filter
        val emptyMessage = fragment.view?.findViewById<TextView>(R.id.tvEmptyMessage)
        emptyMessage?.text = if (fragment.currentSearchQuery == null) {
            "No starred files yet"
        } else {
            "No starred files for this storage type"
        }

        // The refresher gets the full unfiltered list.
        launch(Dispatchers.IO) {
            StarredFileInfoRefresher(allFiles, fragment).run()
        }
    }
