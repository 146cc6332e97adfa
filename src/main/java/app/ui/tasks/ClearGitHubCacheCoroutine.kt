/*
 * Calls runInBackground with "github", then shows a confirmation snackbar and refreshes the
 * fragment's stats.
 */
package app.ui.tasks

internal class ClearGitHubCacheCoroutine(
    private val fragment: SettingsFragment,
) {
    suspend operator fun invoke() {
        fragment.runInBackground("github")
        fragment.showSnackbar(-1, "GitHub cache cleared")
        fragment.refreshStats()
    }
}
