package app.ui.tasks

/**
 * Asks the web view for the current selection so it can be bookmarked.
 */
class BookmarkSelectionRequest(
    private val fragment: com.drasabex.app.ui.DocumentViewerFragment
) : () -> Unit {

    override operator fun invoke() {
        // The selection comes back asynchronously through the bridge, not as a return value.
        fragment.webViewBridge.execute(com.drasabex.app.data.WebViewCommand.GetSelectionForBookmark)
    }
}
