package app.ui.tasks

import android.app.Dialog
import android.view.View
import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.BookmarkType
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

/**
 * The bookmarks sheet's actions (the lambdas BookmarkCallback hands its adapter and button):
 * kind 0 jumps to a tapped bookmark, kind 1 deletes one, kind 2 ("Add bookmark") asks the page for
 * the selection to bookmark.
 */
class BookmarkSheetAction(
    private val kind: Int,
    private val sheet: Dialog,
    private val fragment: DocumentViewerFragment,
) : (BookmarkEntry) -> Unit, View.OnClickListener {

    override fun invoke(entry: BookmarkEntry) {
        val bridge = fragment.webViewBridge
        when (kind) {
            0 -> {
                sheet.dismiss()
                // A highlight is found again by its mark in the page, a position by its percent.
                if (entry.type == BookmarkType.HIGHLIGHT) {
                    bridge.execute(WebViewCommand.ScrollToHighlight(entry.id))
                } else {
                    bridge.execute(WebViewCommand.SetScrollPercent(entry.scrollPercent))
                }
            }
            else -> {
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch {
                    val prefs = viewModel.preferencesManager
                    prefs.saveBookmarks(prefs.loadBookmarks().filter { it.id != entry.id })
                    bridge.execute(WebViewCommand.RemoveHighlight(entry.id))
                    viewModel.reload()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        sheet.dismiss()
        fragment.webViewBridge.execute(WebViewCommand.GetSelectionForBookmark)
    }
}
