package com.drasabex.app.data

import android.net.Uri

/** One entry of the recent files list (pref recent_files, "uri::name::time|..."). */
data class RecentFileEntry(
    val uri: Uri,
    val name: String,
    val lastOpened: Long
)
