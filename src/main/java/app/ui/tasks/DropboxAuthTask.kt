package app.ui.tasks

import app.cloud.AuthFlow
import kotlinx.coroutines.CoroutineScope

/** The Dropbox account row: opens Dropbox's sign-in page in the browser; the app link brings the code back. */
class DropboxAuthTask(
    private val authManager: AuthFlow,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            fragment.startActivity(authManager.createViewIntent())
        } catch (e: Exception) {
            fragment.showSnackbar(-1, "Could not start Dropbox sign-in: ${e.message}")
        }
    }
}
