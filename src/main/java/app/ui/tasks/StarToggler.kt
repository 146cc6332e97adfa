/*
 * Flips a file's starred state in the preferences manager and shows a snackbar saying which way it
 * went.
 */
package app.ui.tasks

import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment

class StarToggler(
    val fragment: FileBrowserFragment,
    val info: FileInfo,
) {
    suspend fun run() {
        val pm = fragment.preferencesManager
        val uri = info.uri
        val starred = pm.isStarred(uri)
        if (!starred) {
            // A new star also stores the current provider's name and the file's size and
            // modification time.
            pm.addStarredFile(uri, info.name, fragment.fileBrowserViewModel.provider.value.name, info.size, info.lastModified)
            fragment.showSnackbar("Added to starred")
        } else {
            pm.removeStarredFile(uri)
            fragment.showSnackbar("Removed from starred")
        }
    }
}
