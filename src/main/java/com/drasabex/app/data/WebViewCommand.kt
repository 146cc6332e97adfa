/*
 * Defines a closed set of web view commands for scrolling, loading content, styling, and bookmark
 * selections and highlights.
 */
package com.drasabex.app.data

/**
 * Being sealed, all subtypes are declared here, so a when over WebViewCommand can be exhaustive
 * without an else branch.
 */
sealed class WebViewCommand {
    data class SetScrollPosition(val position: Int) : WebViewCommand()
    data class SetScrollPercent(val percent: Float) : WebViewCommand()
    data object GetScrollPosition : WebViewCommand()
    data class LoadContent(val html: String) : WebViewCommand()
    data class ApplyTheme(val css: String) : WebViewCommand()
    data class UpdateStylesFromHtml(val html: String) : WebViewCommand()
    /**
     * text defaults to null, so callers may pass only the anchor id.
     */
    data class ScrollToAnchor(val anchorId: String, val text: String? = null) : WebViewCommand()
    data object GetSelectionForBookmark : WebViewCommand()
    data class ScrollToHighlight(val bookmarkId: String) : WebViewCommand()
    data object GetBookmarkPosition : WebViewCommand()
    data class ApplyHighlights(val highlights: List<HighlightData>) : WebViewCommand()
    data class RemoveHighlight(val bookmarkId: String) : WebViewCommand()
}
