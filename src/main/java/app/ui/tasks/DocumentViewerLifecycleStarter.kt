/*
 * Runs collectDocumentBookmarks each time the view lifecycle reaches STARTED and cancels it below
 * STARTED, so bookmark updates reach the panel and adapter only while visible.
 */
package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.ui.DocumentViewerFragment

suspend fun DocumentViewerFragment.documentViewerLifecycleStarter(bookmarksPanel: RecyclerView, bookmarksPanelEmpty: View, bookmarkAdapter: BookmarkAdapter) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectDocumentBookmarks(this@documentViewerLifecycleStarter, bookmarksPanel, bookmarksPanelEmpty, bookmarkAdapter)
    }
}
