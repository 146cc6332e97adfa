package com.drasabex.app.data

import android.net.Uri

/** A recently opened file: where it is, its name, and when it was last opened (epoch ms). */
data class RecentFileEntry(
    val uri: Uri,
    val name: String,
    val lastOpened: Long
)
