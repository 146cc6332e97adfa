package app.ui.tasks

import android.app.Dialog
import android.view.View
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.BookmarkType
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * The bookmarks sheet's actions (the lambdas BookmarkCallback hands its adapter and button):
 * a tapped bookmark is jumped to; "Add bookmark" asks the page for the selection to bookmark;
 * deleting one is ViewerLambda kind 1.
 */
class BookmarkSheetAction(
    private val sheet: Dialog,
    private val fragment: DocumentViewerFragment,
) : (BookmarkEntry) -> Unit, View.OnClickListener {

    /**
     * The sheet closes before the jump.
     */
    override fun invoke(entry: BookmarkEntry) {
        sheet.dismiss()
        // A highlight is found again by its mark in the page, a position by its percent.
        val bridge = fragment.webViewBridge
        if (entry.type == BookmarkType.HIGHLIGHT) {
            // A highlight is looked up by its bookmark id.
            bridge.execute(WebViewCommand.ScrollToHighlight(entry.id))
        } else {
            bridge.execute(WebViewCommand.SetScrollPercent(entry.scrollPercent))
        }
    }

    override fun onClick(v: View?) {
        sheet.dismiss()
        // The selection comes back later as a page message, since execute runs the script without
        // a callback.
        fragment.webViewBridge.execute(WebViewCommand.GetSelectionForBookmark)
    }
}
