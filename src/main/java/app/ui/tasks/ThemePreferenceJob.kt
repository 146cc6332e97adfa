package app.ui.tasks

import com.drasabex.app.ui.StarredFilesFragment

internal suspend fun loadThemePreference(fragment: StarredFilesFragment): String =
    fragment.preferencesManager.readPreferences().theme
