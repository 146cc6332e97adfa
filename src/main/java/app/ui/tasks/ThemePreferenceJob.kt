/*
 * Reads the user preferences and returns only their theme.
 */
package app.ui.tasks

import com.drasabex.app.ui.StarredFilesFragment

internal suspend fun loadThemePreference(fragment: StarredFilesFragment): com.drasabex.app.data.Theme =
    fragment.preferencesManager.readUserPreferences().theme
