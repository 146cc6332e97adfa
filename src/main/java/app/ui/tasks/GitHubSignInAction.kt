package app.ui.tasks

import androidx.appcompat.app.AlertDialog
import app.cloud.DeviceFlowResult
import app.cloud.GitHubDevicePoller
import com.drasabex.app.ui.CloudGuideFragment

/**
 * The cloud guide's side of the GitHub device flow: waits for the user's approval, closes the code
 * dialog and refreshes the provider chips.
 */
class GitHubSignInAction(
    private val fragment: CloudGuideFragment,
    private val deviceFlow: DeviceFlowResult,
    private val dialog: AlertDialog
) {
    suspend fun run() {
        // Suspends until the poller gives up or succeeds, bounded by the code's expiresIn and
        // paced by its interval.
        val success = GitHubDevicePoller(deviceFlow.expiresIn, deviceFlow.interval, fragment.gitHubAuthManager, deviceFlow.deviceCode).run()
        // The code dialog closes whatever the outcome.
        dialog.dismiss()
        if (success) {
            // Falls back to "user" when no session name is stored.
            val username = fragment.gitHubAuthManager.loadSession() ?: "user"
            fragment.showSnackbar(0, "Signed in to GitHub as $username")
            // Runs only while the fragment still has a view, since the chips are rebuilt from it.
            fragment.view?.let { fragment.observeState(it) }
        } else {
            fragment.showSnackbar(0, "GitHub authentication failed or expired")
        }
    }
}
