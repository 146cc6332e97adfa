/*
 * Rebuilds a document's HTML from saved preferences and publishes it as DocumentReady. GFM is
 * always enabled, and the view model's own theme overrides the theme manager's current one. The
 * HTML is built on the IO dispatcher. Title and TOC flag are kept from the previous state only
 * when it was DocumentReady. Any exception, including a failed cast of markdownRenderer, ends in
 * reloadDocument instead of a new state.
 */
package app.ui.tasks

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads render options and builds HTML.
 * Emits Ready state with rendered HTML content; reloads the document on failure.
 */
class RenderOptionsLoader(
    private val viewModel: DocumentViewModel,
    private val uri: Uri,
    private val documentPath: String
) {
    suspend fun load() = try {
        val prefs = viewModel.preferencesManager.getPreferences()
        // When viewModel.theme is null, the theme manager's current theme is used.
        val activeTheme = viewModel.theme ?: viewModel.themeManager.currentTheme()
        val options = com.drasabex.app.data.RenderOptions(
            enableGFM = true,
            enableMermaid = prefs.enableMermaid,
            enableMath = prefs.enableMath,
            enableSyntaxHighlighting = prefs.enableSyntaxHighlighting,
            theme = activeTheme,
            fontSize = prefs.fontSize,
            baseUrl = uri.toString(),
            syntaxTheme = prefs.syntaxTheme,
            mermaidTheme = prefs.mermaidTheme,
            fontFamily = prefs.fontFamily,
            codeLineWrapping = prefs.codeLineWrapping,
            showLineNumbers = prefs.showLineNumbers,
            contentWidth = prefs.contentWidth,
            enableImageZoom = prefs.enableImageZoom,
            enableEmoji = prefs.enableEmoji
        )
        // The renderer is cast to AssetReader; any other renderer throws ClassCastException, which
        // the catch turns into a reload.
        val builder = app.cloud.HtmlDocumentBuilder(viewModel.markdownRenderer as app.cloud.AssetReader, documentPath, options)
        val html = withContext(Dispatchers.IO) { builder.build() }
        val currentState = viewModel.statusState.value
        // Any state other than DocumentReady gives the title "Document" and hasToc false.
        val title = (currentState as? DocumentReady)?.title ?: "Document"
        val hasToc = (currentState as? DocumentReady)?.hasToc ?: false
        val showTocDefault = prefs.showTocDefault
        viewModel.statusState.value = DocumentReady(html, title, hasToc, showTocDefault, true)
    } catch (e: Exception) {
        viewModel.reloadDocument()
    }
}
