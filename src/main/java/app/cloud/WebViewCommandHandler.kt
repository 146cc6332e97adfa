package app.cloud

import android.webkit.WebView
import com.drasabex.app.data.WebViewCommand
import com.drasabex.app.data.WebViewMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns each [WebViewCommand] into the JavaScript that the page's `window.DrasaBexBridge`
 * defines (or loads the page itself), and carries the page's messages, which [WebViewBridge]
 * receives as `NativeBridge`, to the viewer through [commandFlow].
 */
class WebViewCommandHandler {
    /**
     * Until a view is set, every command is dropped.
     */
    var webView: WebView? = null

    /** Messages from the page; buffered so that a bridge call never blocks the JavaScript thread. */
    @JvmField
    val commandFlow = MutableSharedFlow<WebViewMessage>(extraBufferCapacity = 64)

    /**
     * send is the same call as execute.
     */
    fun send(command: WebViewCommand) = execute(command)

    fun execute(command: WebViewCommand) {
        // Commands that arrive without a view are dropped, not queued.
        val view = webView ?: return
        when (command) {
            is WebViewCommand.LoadContent ->
                view.loadDataWithBaseURL(BASE_URL, command.html, "text/html", "UTF-8", null)
            else -> view.evaluateJavascript(toJavaScript(command), null)
        }
    }

    companion object {
        /** The page's scripts and styles are assets, so relative names resolve there. */
        const val BASE_URL = "file:///android_asset/"

        /**
         * The guard makes a call a no-op when the page has not defined the bridge, instead of a
         * script error.
         */
        private fun bridge(call: String) = "if(window.DrasaBexBridge)window.DrasaBexBridge.$call;"

        /**
         * JSONObject.quote yields a quoted, escaped JavaScript string literal; null becomes the
         * JavaScript null.
         */
        private fun q(value: String?) = if (value == null) "null" else JSONObject.quote(value)

        /** The JavaScript for a command; [WebViewCommand.LoadContent] is loaded, not evaluated. */
        fun toJavaScript(command: WebViewCommand): String = when (command) {
            is WebViewCommand.SetScrollPosition -> bridge("setScrollPosition(${command.position})")
            is WebViewCommand.SetScrollPercent -> bridge("setScrollPercent(${command.percent})")
            // Commands without arguments are matched as objects, not with is.
            WebViewCommand.GetScrollPosition -> bridge("getScrollPosition()")
            is WebViewCommand.LoadContent -> ""
            is WebViewCommand.ApplyTheme -> bridge("applyTheme(${q(command.css)})")
            is WebViewCommand.UpdateStylesFromHtml -> bridge("applyTheme(${q(stylesOf(command.html))})")
            is WebViewCommand.ScrollToAnchor -> bridge("scrollToAnchor(${q(command.anchorId)})")
            WebViewCommand.GetSelectionForBookmark -> bridge("getSelectionForBookmark()")
            is WebViewCommand.ScrollToHighlight -> bridge("scrollToHighlight(${q(command.bookmarkId)})")
            WebViewCommand.GetBookmarkPosition -> bridge("getBookmarkPosition()")
            is WebViewCommand.ApplyHighlights -> {
                // Missing prefix and suffix are sent as "", so the page always gets strings.
                val json = JSONArray()
                for (h in command.highlights) {
                    json.put(
                        JSONObject()
                            .put("bookmarkId", h.bookmarkId)
                            .put("selectedText", h.selectedText)
                            .put("textPrefix", h.textPrefix ?: "")
                            .put("textSuffix", h.textSuffix ?: "")
                            .put("color", h.color)
                    )
                }
                // The array goes as one quoted string, which the page has to parse itself.
                bridge("applyHighlights(${q(json.toString())})")
            }
            is WebViewCommand.RemoveHighlight -> bridge("removeHighlight(${q(command.bookmarkId)})")
        }

        /** The text of every `<style>` element of a freshly built page. */
        fun stylesOf(html: String): String =
            Regex("<style[^>]*>([\\s\\S]*?)</style>").findAll(html).joinToString("\n") { it.groupValues[1] }
    }
}
