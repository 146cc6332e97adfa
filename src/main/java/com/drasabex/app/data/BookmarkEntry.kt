/*
 * Immutable record of one bookmark, holding its file, heading, scroll percent, optional quoted
 * text with prefix and suffix, note and creation time.
 */
package com.drasabex.app.data

import android.net.Uri

data class BookmarkEntry(
    val id: String,
    val fileUri: Uri,
    val fileName: String,
    val headingId: String?,
    val headingText: String?,
    val scrollPercent: Float,
    val note: String?,
    val createdAt: Long,
    val provider: String = "LOCAL",
    val type: BookmarkType = BookmarkType.POSITION,
    val selectedText: String? = null,
    val textPrefix: String? = null,
    val textSuffix: String? = null,
    val color: String = "theme_primary"
)
