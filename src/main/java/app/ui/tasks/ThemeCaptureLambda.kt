package app.ui.tasks

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

/**
 * The image export (ViewerLambda kind 4), once the capture mode ([fullDocument] or the visible
 * part) and then the theme are chosen: the page is rendered again in that theme, drawn to a PNG,
 * saved in Downloads/DrasaBex/Images by SaveImageAction and reported through ExportResultHandler
 * (kind 0).
 */
class ThemeCaptureLambda(private val fragment: DocumentViewerFragment, private val fullDocument: Boolean) : (Any) -> Unit {
    override fun invoke(theme: Any) {
        val ready = fragment.viewModel.status.value as? DocumentReady
        fragment.showSnackbar(-1, "Capturing document image…")
        if (ready != null) fragment.notificationHelper.showExportProgress(ready.title, "Image")
        val result = ExportResultHandler(fragment, ready)
        fragment.viewModel.applyTheme(theme as Theme) {
            // The page is given time to draw in the new theme before it is captured. The whole
            // document is measured, drawn at its full size and saved by e_2 kind 11
            // (WebViewSizeCallback, WebViewCaptureTask, SaveImageAction).
            val webView = fragment.binding.webView
            webView.postDelayed({
                if (fullDocument) androidx.room.e_2(webView, result, fragment, 11).run()
                else fragment.captureWebView(false) { bitmap -> save(bitmap, result) }
            }, 500L)
        }
    }

    private fun save(bitmap: Bitmap?, result: ExportResultHandler) {
        if (bitmap == null) return result(null)
        val png = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val viewModel = fragment.viewModel
        viewModel.viewModelScope.launch { SaveImageAction(viewModel, png, result).run() }
    }
}
