/*
 * Serves as a one-argument callback for the document viewer, where kind picks the action. Kinds 0,
 * 2 and 3 treat the value as a chosen Theme, kind 1 as a bookmark to delete, and any other kind as
 * a Boolean that opens the theme chooser. For themes, kinds 0 and 2 export a PDF, while kind 3
 * exports HTML.
 */
package app.ui.tasks

import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.Theme
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

class ViewerLambda(
    private val fragment: DocumentViewerFragment,
    private val kind: Int,
) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        when (kind) {
            0, 2, 3 -> onThemeSelected(value as Theme)
            1 -> {
                val entry = value as BookmarkEntry
                val viewModel = fragment.viewModel
                val id = entry.id
                // Its highlight is taken off the page at once
                fragment.webViewBridge.execute(WebViewCommand.RemoveHighlight(id))
                viewModel.viewModelScope.launch {
                    // The bookmark is deleted from the stored ones, and the document's list reloaded.
                    syncCoroutine(viewModel, id)
                }
            }
            else -> {
                // The flag is wrapped with the fragment in ThemeCaptureLambda and handed to the
                // theme chooser.
                val booleanValue = value as Boolean
                val themeCapture = ThemeCaptureLambda(fragment, booleanValue)
                fragment.showThemeChooser(themeCapture)
            }
        }
    }

    fun onThemeSelected(theme: Theme) {
        when (kind) {
            0, 2 -> {
                fragment.exportPdf(theme)
            }
            else -> {
                fragment.showSnackbar(-1, "Exporting HTML...")
                // ready is null until a document has rendered. The notification is then skipped,
                // but the export still runs, with ExportResultHandler receiving null.
                val ready = fragment.viewModel.status.value as? DocumentReady
                if (ready != null) {
                    fragment.notificationHelper.showExportProgress(ready.title, "HTML")
                }
                val viewModel = fragment.viewModel
                val callback = ExportResultHandler(ready, fragment, 1)
                viewModel.viewModelScope.launch {
                    exportHtmlCoroutine(viewModel, theme, callback)
                }
            }
        }
    }
}
