/*
 * Saves the starred screen's view mode name to preferences asynchronously via apply.
 */
package app.ui.tasks

import com.drasabex.app.ui.StarredFilesFragment

fun saveStarredViewMode(fragment: StarredFilesFragment) {
    fragment.preferencesManager.prefs.edit().putString("starred_view_mode", fragment.viewMode.name).apply()
}
