package com.drasabex.app.data

/**
 * One highlight as the page's `DrasaBexBridge.applyHighlights` reads it: the text to mark, the
 * text around it, and the mark colour.
 */
data class HighlightData(
    val bookmarkId: String,
    val selectedText: String,
    val textPrefix: String?,
    val textSuffix: String?,
    val color: String
)
