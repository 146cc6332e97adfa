package app.ui.tasks

import app.cloud.StarController
import kotlinx.coroutines.CoroutineScope

/** The OneDrive account row: opens Microsoft's sign-in page in the browser; the app link brings the code back. */
class OneDriveAuthTask(
    private val authManager: StarController,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // startActivity throws when no app handles the intent. The user then sees the message
            // instead of a crash.
            fragment.startActivity(authManager.buildOpenIntent())
        } catch (e: Exception) {
            fragment.showSnackbar(-1, "Could not start OneDrive sign-in: ${e.message}")
        }
    }
}
