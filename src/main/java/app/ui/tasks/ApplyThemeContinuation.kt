/*
 * Reads the stored user preferences and, only when the stored theme differs from the given theme
 * and from the adapter's theme, gives the adapter the stored theme and redraws every row.
 */
package app.ui.tasks

import com.drasabex.app.data.Theme
import com.drasabex.app.ui.FileBrowserFragment

suspend fun applyTheme(fragment: FileBrowserFragment, theme: Theme, adapter: FileListAdapter) {
    val prefs = fragment.preferencesManager.getUserPreferences()
    if (prefs.theme != theme) {
        if (adapter.theme != prefs.theme) {
            adapter.theme = prefs.theme
            adapter.notifyDataSetChanged()
        }
    }
}
