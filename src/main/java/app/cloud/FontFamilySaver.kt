package app.cloud

import kotlinx.coroutines.CoroutineScope

/** The viewer menu's font family (pref font_family), stored and then published to listeners. */
class FontFamilySaver(private val preferencesManager: PreferencesManager, private val fontFamily: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        preferencesManager.prefs.edit().putString("font_family", fontFamily).apply()
        // apply() updates the in-memory prefs at once, so the refresh already sees the new family.
        preferencesManager.refreshPreferences()
    }
}
