package app.ui.tasks

import androidx.appcompat.app.AlertDialog
import app.cloud.DeviceFlowResult
import app.cloud.GitHubDevicePoller
import com.drasabex.app.ui.CloudGuideFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Completes the cloud guide's GitHub sign-in: waits for the device code's token, closes the code
 * dialog and shows the outcome and the guide's new state.
 */
class GitHubSignInAction(
    private val fragment: CloudGuideFragment,
    private val deviceFlow: DeviceFlowResult,
    private val dialog: AlertDialog,
) {
    suspend fun run() {
        val success = withContext(Dispatchers.IO) {
            GitHubDevicePoller(deviceFlow.expiresIn, deviceFlow.interval, fragment.gitHubAuthManager, deviceFlow.deviceCode).run()
        }
        dialog.dismiss()
        if (success) {
            val username = fragment.gitHubAuthManager.loadSession() ?: "user"
            fragment.showSnackbar(-1, "Signed in to GitHub as $username")
            fragment.view?.let { fragment.observeState(it) }
        } else {
            fragment.showSnackbar(-1, "GitHub authentication failed or expired")
        }
    }
}
