package com.drasabex.app.data

import android.net.Uri

/**
 * Entry for a starred file with its display metadata.
 */
data class StarredFileEntry(
    val uri: Uri,
    val name: String,
    val provider: String,
    val starredAt: Long,
    val size: Long = 0L,
    val lastModified: Long = 0L
)
