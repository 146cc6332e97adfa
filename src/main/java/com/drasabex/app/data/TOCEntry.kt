/*
 * Holds one contents heading with its level, text and anchor, nesting sub-headings under children.
 */
package com.drasabex.app.data

data class TOCEntry(
    val level: Int,
    val text: String,
    val anchorId: String,
    val children: List<TOCEntry> = emptyList()
)
