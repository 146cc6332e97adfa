/*
 * Drives the table-of-contents list from the document view model's UI state while the view
 * lifecycle is at least STARTED. Ready shows the list with its entries; Error and Loading both
 * hide it and show the empty view.
 */
package app.ui.tasks

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.flow.collectLatest

/** Collects viewer state updates on each STARTED lifecycle (TOC + error visibility). */
internal suspend fun DocumentViewerFragment.viewerStateCollector(
        recycler: RecyclerView,
        emptyView: View,
        adapter: TocAdapter
): Unit {
    // repeatOnLifecycle cancels collection below STARTED and restarts it on return, and suspends
    // until the view lifecycle is destroyed, so the caller does not resume before then.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.uiState.collectLatest { state ->
            when (state) {
                is ViewerUiState.Ready -> {
                    recycler.visibility = View.VISIBLE
                    emptyView.visibility = View.GONE
                    adapter.updateItems(state.tocEntries)
                }
                is ViewerUiState.Error -> {
                    recycler.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }
                ViewerUiState.Loading -> {
                    recycler.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }
            }
        }
    }
}
