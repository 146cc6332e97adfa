package app.cloud

import android.net.Uri
import com.drasabex.app.data.StarredFileEntry

/**
 * Stores a starred file's refreshed size and date in its entry (pref starred_files), keeping its
 * place in the list and when it was starred.
 */
class StarredFileInfoUpdate(
    private val store: PreferencesManager,
    private val uri: Uri,
    private val name: String,
    private val provider: String,
    private val starredAt: Long,
    private val size: Long,
    private val lastModified: Long
) {
    fun run() {
        @Suppress("UNCHECKED_CAST")
        val entries = LoadStarredFilesAction(store, null).invokeSuspend(Unit) as List<StarredFileEntry>
        // map keeps every entry's place. An unknown uri leaves the list as it was, but the pref is
        // still rewritten.
        val updated = entries.map {
            if (it.uri == uri) StarredFileEntry(uri, name, provider, starredAt, size, lastModified) else it
        }
        // The whole list is written back in the same "|"-joined form it was read in.
        store.prefs.edit().putString("starred_files", updated.joinToString("|") { starredKey(it) }).apply()
    }
}
