/*
 * Switches the view mode in memory at once, then writes it to preferences on the IO dispatcher.
 */
package app.ui.tasks

import com.drasabex.app.data.ViewMode
import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloud.PreferencesManager

/**
 * Updates the in-memory view mode and persists it via [PreferencesManager].
 */
internal suspend fun FileBrowserFragment.viewModeSave(mode: ViewMode): Unit {
        val prefs = viewModeManager
        // Set before the disk write, so collectors of the flow see the new mode without waiting
        // for it.
        prefs.viewModeFlow.value = mode
        val preferencesManager =
            prefs.preferences as PreferencesManager

        withContext(Dispatchers.IO) {
            preferencesManager.saveViewMode(mode)
        }
}
