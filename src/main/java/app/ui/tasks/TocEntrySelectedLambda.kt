package app.ui.tasks

import androidx.core.view.GravityCompat
import com.drasabex.app.data.TOCEntry
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.ui.DocumentViewerFragment

/** A heading picked in the contents drawer: the page scrolls to it and the drawer closes. */
class TocEntrySelectedLambda(private val fragment: DocumentViewerFragment) : (TOCEntry) -> Unit {
    override fun invoke(entry: TOCEntry) {
        // The heading's text is sent along with its anchor id.
        fragment.webViewBridge.execute(WebViewCommand.ScrollToAnchor(entry.anchorId, entry.text))
        // END: the contents drawer sits on the end side.
        fragment.binding.drawerLayout.closeDrawer(GravityCompat.END)
    }
}
