package app.ui.tasks

/**
 * Clears the Dropbox cache, reports it and refreshes the shown stats.
 */
suspend fun dropboxCacheClear(fragment: SettingsFragment) {
    // The stats refresh comes last so it reflects the cleared cache.
    fragment.runInBackground("dropbox")
    fragment.showSnackbar(-1, "Dropbox cache cleared")
    fragment.refreshStats()
}
