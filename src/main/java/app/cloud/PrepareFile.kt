package app.cloud

import android.net.Uri
import com.drasabex.app.data.RecentFileEntry

/**
 * Puts a file that is being opened at the top of the recent files list (pref recent_files,
 * "uri::name::time|..."), replacing its earlier entry.
 */
class PrepareFile(
    private val uri: Uri,
    private val store: PreferencesManager,
    private val name: String
) {
    /**
     * Any earlier entry for the same uri is removed, so the file appears once and newest first.
     */
    fun run() {
        @Suppress("UNCHECKED_CAST")
        val entries = (LoadRecentFilesAction(store, null).invokeSuspend(Unit) as List<RecentFileEntry>)
            .filter { it.uri != uri }
        val updated = listOf(RecentFileEntry(uri, name, System.currentTimeMillis())) + entries
        // apply writes in the background; the pref is replaced whole.
        store.prefs.edit().putString("recent_files", updated.joinToString("|") { recentKey(it) }).apply()
    }
}
