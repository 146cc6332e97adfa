package app.ui.tasks

import android.view.View
import android.webkit.WebView
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * Long press on the page: an image opens in the media viewer; anything else is left to the
 * WebView (text selection, the page's own diagram long-press).
 */
class DocumentViewerLongClickListener(
    private val fragment: DocumentViewerFragment,
    private val webView: WebView,
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // hitTestResult describes what was under the last touch.
        val hit = webView.hitTestResult
        val src = hit.extra
        // Plain images and linked images both count; an image with no source is left to the
        // WebView.
        if ((hit.type == WebView.HitTestResult.IMAGE_TYPE || hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && src != null) {
            val uri = android.net.Uri.parse(src)
            fragment.openMediaViewer(uri, uri.lastPathSegment ?: "image")
            return true
        }
        // Returning false hands the long press on to the WebView.
        return false
    }
}
