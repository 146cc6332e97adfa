/*
 * Exports the loaded document as a standalone HTML file. It reads the raw text through the storage
 * manager, builds render options from the given theme plus saved preferences, renders with
 * HtmlDocumentBuilder and uploads the result. The callback is the only output.
 */
package app.ui.tasks

import android.net.Uri
import com.drasabex.app.data.FontSize
import com.drasabex.app.data.RenderOptions
import com.drasabex.app.data.Theme

/** Renders the current document to HTML, saves it and passes the saved
 * file's Uri to [callback], or null when anything fails. */
internal suspend fun exportHtmlCoroutine(
    viewModel: DocumentViewModel,
    theme: Theme,
    callback: (Uri?) -> Unit,
) {
    try {
        // A document that is not in the ready state ends the export with null.
        val ready = viewModel.status.value as? DocumentReady ?: run {
            callback(null)
            return
        }
        val uri = viewModel.documentUri ?: run {
            callback(null)
            return
        }
        // A failed read becomes an exception here, so it reaches the catch and yields null.
        val content = viewModel.storageManager.readFile(uri).getOrThrow()
        // If the renderer is not an AssetReader, the cast throws and the export reports null.
        val renderer = viewModel.markdownRenderer as app.cloud.AssetReader
        // When preferences are null, every option below takes its literal default.
        val prefs = viewModel.preferences
        // Theme comes from the caller, everything else from preferences
        val options = RenderOptions(
            true,
            true,
            fontSize = prefs?.fontSize ?: FontSize.MEDIUM,
            theme = theme,
            enableSyntaxHighlighting = prefs?.enableSyntaxHighlighting ?: true,
            enableMath = prefs?.enableMath ?: true,
            syntaxTheme = prefs?.syntaxTheme ?: "auto",
            mermaidTheme = prefs?.mermaidTheme ?: "auto",
            fontFamily = prefs?.fontFamily ?: "sans-serif",
            codeLineWrapping = prefs?.codeLineWrapping ?: false,
            showLineNumbers = prefs?.showLineNumbers ?: false,
            contentWidth = prefs?.contentWidth ?: "full",
            enableImageZoom = prefs?.enableImageZoom ?: true,
            enableEmoji = prefs?.enableEmoji ?: true,
            isExport = true,
        )
        val html = app.cloud.HtmlDocumentBuilder(renderer, content, options).build()
        // The title keeps any extension, so "notes.md" becomes "notes.md.html", unlike the text
        // export, which drops it.
        val fileName = ready.title + ".html"
        // An upload failure comes back as a failed Result and reaches the callback as null.
        callback(viewModel.uploadFile(fileName, html, "text/html", "HTML").getOrNull())
    } catch (e: Exception) {
        // If the callback itself throws inside the try, it is called a second time here, with
        // null.
        callback(null)
    }
}
