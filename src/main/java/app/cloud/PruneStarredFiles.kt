/*
 * Removes starred entries that match a URI. The remaining entries are written back to preferences
 * as one pipe-joined string, but only if something was removed.
 */
package app.cloud

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PruneStarredFiles(
    private val store: PreferencesManager,
    private val uri: Uri
) {

    suspend fun prune() {
        val entries = store.loadStarred().toMutableList()
        val size = entries.size
        entries.removeAll(UriMatchPredicate(uri, 3))
        if (entries.size != size) {
            // Each entry is turned back into its key by starredKey, so two entries become
            // "keyA|keyB".
            val updatedEntry = entries.joinToString("|", transform = ::starredKey)
            store.prefs.edit().putString("starred_files", updatedEntry).apply()
        }
    }
}
