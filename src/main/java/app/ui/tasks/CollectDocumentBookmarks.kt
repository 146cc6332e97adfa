/*
 * Keeps the bookmark panel in step with the view model. Each emitted list goes to the adapter,
 * which diffs it against the current one, and either the list or the empty view is shown. The
 * function suspends while it collects.
 */
package app.ui.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.ui.DocumentViewerFragment

suspend fun collectDocumentBookmarks(
    fragment: DocumentViewerFragment,
    recyclerView: RecyclerView,
    emptyView: View,
    bookmarkAdapter: BookmarkAdapter
) {
    fragment.viewModel.bookmarks.collect { bookmarks ->
        // Update bookmark list
        bookmarkAdapter.submitList(bookmarks)

        // Toggle between list and empty view
        if (bookmarks.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }
}
