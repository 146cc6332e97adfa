/*
 * Wraps the top-level contents entries; isEmpty is set from entries at construction, and copy()
 * does not recompute it.
 */
package com.drasabex.app.data

data class TableOfContents(
    val entries: List<TOCEntry>,
    val isEmpty: Boolean = entries.isEmpty()
)
