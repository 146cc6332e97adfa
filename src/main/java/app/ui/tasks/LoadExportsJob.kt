/*
 * Loads saved exports on the IO dispatcher, stores them on the fragment, stops both loading
 * indicators, toggles delete-all and reapplies the filter.
 */
package app.ui.tasks

import android.view.View
import com.google.android.material.appbar.MaterialToolbar
import com.drasabex.app.R
import com.drasabex.app.data.SavedExportItem
import com.drasabex.app.ui.SavedExportsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadExportsJob(
    private val hostFragment: SavedExportsFragment,
) {
    suspend fun execute() {
        val ctx = hostFragment.requireContext()
        // The cast lets SavedExportsQueryCoroutine serve as the withContext block, so the query
        // runs on the IO dispatcher.
        @Suppress("UNCHECKED_CAST")
        val results = withContext(Dispatchers.IO,
            SavedExportsQueryCoroutine(ctx, hostFragment, null) as suspend CoroutineScope.() -> List<SavedExportItem>)
        hostFragment.allExports = results
        hostFragment.swipeRefreshLayout.isRefreshing = false
        hostFragment.loadingContainer.visibility = View.GONE

        // Show/hide delete all menu item
        val toolbar = hostFragment.view?.findViewById<MaterialToolbar>(R.id.toolbar)
        // Without a fragment view or this menu item, the safe calls skip the update.
        toolbar?.menu?.findItem(R.id.action_delete_all)?.isVisible = this.hostFragment.allExports.isNotEmpty()

        hostFragment.applyFilter()
    }
}
