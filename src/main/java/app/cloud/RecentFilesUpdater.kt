/*
 * Removes entries matching the given Uri from the saved recent-files list. It rewrites the
 * "recent_files" preference, joined with "|", only when something was removed.
 */
package app.cloud

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateRecentFiles(
    store: PreferencesManager,
    fileUri: Uri,
) {
    val files = withContext(Dispatchers.IO) { LoadRecentFilesAction(store, null).invokeSuspend(Unit) as List<*> }.toMutableList()
    val sizeBefore = files.size
    files.removeAll(UriMatchPredicate(fileUri, 0))
    // An unchanged size means nothing matched, so the preference is left untouched.
    if (files.size != sizeBefore) {
        val joined = files.joinToString("|") { recentKey(it as com.drasabex.app.data.RecentFileEntry) }
        store.prefs.edit().putString("recent_files", joined).apply()
    }
}
