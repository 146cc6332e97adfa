package app.ui.tasks

import app.cloud.AuthFlow

/**
 * Launches the sign-in flow or shows a snackbar if already signed in.
 */
class SignInLauncher(
    private val authManager: AuthFlow,
    private val activity: SettingsFragment
) {
    suspend fun launch() {
        // The sign-in state is refreshed before deciding, so a stale flag does not reopen the
        // flow.
        if (authManager.updateSignedIn()) {
            activity.showSnackbar(-1, "Already signed in")
        } else {
            activity.startActivity(authManager.createViewIntent())
        }
    }
}
