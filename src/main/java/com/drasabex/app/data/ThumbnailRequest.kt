/*
 * Describes a thumbnail request for a file, stamped with wall-clock milliseconds when created.
 */
package com.drasabex.app.data

import android.net.Uri

data class ThumbnailRequest(
    val fileUri: Uri,
    val priority: Int,
    val timestamp: Long = System.currentTimeMillis()
)
