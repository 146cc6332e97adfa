package app.ui.tasks

import androidx.lifecycle.lifecycleScope
import com.drasabex.app.data.TOCEntry
import com.drasabex.app.data.WebViewCommand
import kotlinx.coroutines.launch

/**
 * Click listener that dismisses the sheet, scrolls the WebView to the heading,
 * then launches a bookmark position request.
 */
class TocItemClickListener2(
    private val dialog: com.google.android.material.bottomsheet.BottomSheetDialog,
    private val fragment: com.drasabex.app.ui.DocumentViewerFragment
) : (TOCEntry) -> Unit {
    override fun invoke(headingEntry: TOCEntry) {
        // Dismissed first so the sheet is gone while the WebView scrolls.
        dialog.dismiss()
        // Scroll WebView to the tapped heading
        fragment.webViewBridge.execute(WebViewCommand.ScrollToAnchor(headingEntry.anchorId, headingEntry.text))
        // Request the current bookmark position
        fragment.viewLifecycleOwner.lifecycleScope.launch { BookmarkPositionRequester(fragment)() }
    }
}
