package app.cloud

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateRecentFiles(
    store: SettingsStoreImpl,
    fileUri: Uri,
) {
    val files = withContext(Dispatchers.IO) { LoadRecentFilesAction(store) }.toMutableList()
    val sizeBefore = files.size
    // Nothing is written back when no entry matched, which avoids a needless preferences write.
    files.removeAll(UriMatchPredicate(fileUri))
    if (files.size != sizeBefore) {
        val joined = files.joinToString("|") { FileKeyEncoder.recentKeyAlt(it) }
        store.prefs.edit().putString("recent_files", joined).apply()
    }
}
