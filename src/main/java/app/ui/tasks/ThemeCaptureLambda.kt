package app.ui.tasks

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.Theme
import com.drasabex.app.ui.DocumentViewerFragment
import kotlinx.coroutines.launch

/**
 * The image export (ViewerLambda kind 4), once the capture mode ([fullDocument] or the visible
 * part) and then the theme are chosen: the page is rendered again in that theme, drawn to a PNG,
 * saved in Downloads/DrasaBex/Images and reported through ExportResultHandler (kind 0).
 */
class ThemeCaptureLambda(private val fragment: DocumentViewerFragment, private val fullDocument: Boolean) : (Any) -> Unit {
    override fun invoke(theme: Any) {
        val ready = fragment.viewModel.status.value as? DocumentReady
        fragment.showSnackbar(-1, "Capturing document image…")
        if (ready != null) fragment.notificationHelper.showExportProgress(ready.title, "Image")
        val result = ExportResultHandler(fragment, ready)
        fragment.viewModel.applyTheme(theme as Theme) {
            // The page is given time to draw in the new theme before it is captured.
            fragment.binding.webView.postDelayed({
                fragment.captureWebView(fullDocument) { bitmap -> save(bitmap, result) }
            }, 500L)
        }
    }

    private fun save(bitmap: Bitmap?, result: ExportResultHandler) {
        if (bitmap == null) return result(null)
        val png = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val viewModel = fragment.viewModel
        // Saved under the document's title less its last extension, as SaveImageAction names it.
        val title = (viewModel.status.value as? DocumentReady)?.title ?: "DrasaBex_${System.currentTimeMillis()}"
        viewModel.viewModelScope.launch {
            result(viewModel.uploadBytes("${title.substringBeforeLast(".", title)}.png", png, "image/png", "Images").getOrNull())
        }
    }
}
