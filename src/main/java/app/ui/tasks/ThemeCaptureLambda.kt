package app.ui.tasks

import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * The image export (ViewerLambda kind 4), once the capture mode ([fullDocument] or the visible
 * part) and then the theme are chosen: the page is rendered again in that theme, drawn to a PNG,
 * saved in Downloads/DrasaBex/Images by SaveImageAction and reported through ExportResultHandler
 * (kind 0); without a rendered document it fails at once.
 */
class ThemeCaptureLambda(private val fragment: DocumentViewerFragment, private val fullDocument: Boolean) : (Any) -> Unit {
    override fun invoke(theme: Any) {
        // Null while the viewer is loading or has failed. The capture then reports failure at
        // once.
        val ready = fragment.viewModel.status.value as? DocumentReady
        fragment.showSnackbar(-1, "Capturing document image…")
        // The progress notification needs the title, so it shows only when a document is ready.
        if (ready != null) fragment.notificationHelper.showExportProgress(ready.title, "Image")
        val result = ExportResultHandler(fragment, ready)
        // The page is rendered again in that theme, then DelayedDocumentAction (mode 0) gives it
        // time to draw and DocumentViewerTask hides the diagram controls and captures it
        // (captureWebViewToImage: e_2 kind 11, WebViewSizeCallback, WebViewCaptureTask, SaveImageAction).
        if (ready == null) return result(null)
        // The cast throws for anything but a Theme, so the chooser must pass one.
        fragment.viewModel.applyTheme(theme as Theme, DelayedDocumentAction(fragment, fullDocument, ready, 0))
    }
}
