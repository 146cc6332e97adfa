/*
 * Fills in size and modification time for starred entries saved without them, then redraws the
 * list once. Each unfilled entry is routed by provider name to one of the fragment's storage
 * managers. Nonzero results are written through StarredFileInfoUpdate on the IO dispatcher.
 */
package app.ui.tasks

import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.ui.StarredFilesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloud.StarredFileInfoUpdate

class StarredFileInfoRefresher(private val entries: List<StarredFileEntry>, private val fragment: StarredFilesFragment) {

    // Updates metadata for starred entries that haven't been loaded yet
    suspend fun run() {
        var anyUpdated = false
        // An entry with size 0 but a nonzero time is left alone, so only entries that were never
        // filled are fetched.
        for (entry in entries.filter { it.size == 0L && it.lastModified == 0L }) {
            val src = when (entry.provider) {
                "GITHUB", "GitHub" -> fragment.githubStorageManager
                "GITLAB", "GitLab" -> fragment.gitlabStorageManager
                "ONEDRIVE", "OneDrive" -> fragment.onedriveStorageManager
                "DROPBOX", "Dropbox" -> fragment.dropboxStorageManager
                else -> fragment.localStorageManager
            } ?: continue // a cloud provider the starred screen does not build yet (null)
            val info = src.getFileInfo(entry.uri).getOrNull() ?: continue
            // Info that is still all zeros is not written, so the entry stays eligible on the next
            // run.
            if (info.size > 0 || info.lastModified > 0) {
                withContext(Dispatchers.IO) {
                    StarredFileInfoUpdate(fragment.preferencesManager, entry.uri, entry.name, entry.provider, entry.starredAt, info.size, info.lastModified).run()
                }
                anyUpdated = true
            }
        }
        // The list is redrawn only once for the whole batch, and only if something changed.
        if (anyUpdated) {
            withContext(Dispatchers.Main) {
                StarredFilesRefresher(fragment, null).invokeSuspend(Unit)
            }
        }
    }
}
