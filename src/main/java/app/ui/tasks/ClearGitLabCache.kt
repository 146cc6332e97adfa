/*
 * Runs the "gitlab" background task, then shows a confirmation snackbar and refreshes the stats.
 */
package app.ui.tasks

suspend fun clearGitLabCache(settings: SettingsFragment) {
    settings.runInBackground("gitlab")
    settings.showSnackbar(-1, "GitLab cache cleared")
    settings.refreshStats()
}
