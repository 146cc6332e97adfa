package app.ui.tasks

import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.ui.StarredFilesFragment

/** "Remove from Starred": drops the stored entry, then reloads the list so its row goes. */
suspend fun removeStarred(fragment: StarredFilesFragment, entry: StarredFileEntry) {
    // Removal comes first; reloading before it would show the row again.
    fragment.preferencesManager.removeStarredFile(entry.uri)
    fragment.loadStarredFiles()
}
