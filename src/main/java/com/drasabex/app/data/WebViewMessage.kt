package com.drasabex.app.data

/**
 * Messages received from the WebView JavaScript bridge.
 */
sealed class WebViewMessage {
    /** Rendering completed successfully */
    data class RenderComplete(
        val metadata: DocumentMetadata
    ) : WebViewMessage()

    /** Rendering failed with an error */
    data class RenderError(
        val error: String
    ) : WebViewMessage()

    /** User clicked a link in the document */
    data class LinkClicked(
        val url: String
    ) : WebViewMessage()

    /** User clicked an image in the document */
    data class ImageClicked(
        val src: String
    ) : WebViewMessage()

    /** Text selection changed (true if there is a selection, false if cleared) */
    data class TextSelectionChanged(
        val hasSelection: Boolean
    ) : WebViewMessage()

    /** User requested to bookmark selected text */
    data class TextSelectionBookmarkRequested(
        val selectedText: String,
        val textPrefix: String?,
        val textSuffix: String?,
        val headingId: String?,
        val headingText: String?,
        val scrollPercent: Float
    ) : WebViewMessage()

    /** User clicked a heading in the document */
    data class HeadingClicked(
        val anchorId: String
    ) : WebViewMessage()

    /** Bookmark position data collected from DOM */
    data class BookmarkPositionReceived(
        val headingId: String?,
        val headingText: String?,
        val scrollPercent: Float
    ) : WebViewMessage()

    /** Find results updated (match count and current position) */
    data class FindResult(
        val totalMatches: Int,
        val currentMatch: Int
    ) : WebViewMessage()

    /** Diagram fullscreen view opened with SVG content */
    data class DiagramFullscreenOpened(
        val svgContent: String
    ) : WebViewMessage()

    /** Diagram fullscreen view closed */
    data object DiagramFullscreenClosed : WebViewMessage()

    /** Fullscreen state changed in the WebView. */
    data class FullscreenStateChanged(
        val isFullscreen: Boolean
    ) : WebViewMessage()

    /** Long-press or right-click on a rendered diagram, with its SVG content. */
    data class DiagramLongPressed(
        val svgContent: String
    ) : WebViewMessage()

    /** The page was scrolled; the position as a fraction of the scrollable height, 0 to 1. */
    data class ScrollPercentChanged(
        val percent: Float
    ) : WebViewMessage()
}
