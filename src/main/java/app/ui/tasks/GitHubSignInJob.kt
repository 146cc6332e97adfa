/*
 * Waits on the IO dispatcher for GitHub device-flow polling to finish, then records the outcome
 * and updates the browser. The boolean result goes into the shared flag, and the fragment's auth
 * session is cleared either way. On success a snackbar shows the signed-in login and the view
 * model switches to GitHub. On failure a message is shown and the view model state is reset.
 */
package app.ui.tasks

import androidx.appcompat.app.AlertDialog
import app.cloud.CloudProvider
import app.cloud.DeviceFlowResult
import app.cloud.GitHubDevicePoller
import com.drasabex.app.ui.FileBrowserFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GitHubSignInJob(fragment: FileBrowserFragment, request: DeviceFlowResult, signedInFlag: Ref.BooleanRef, dialog: AlertDialog) {
                val success = withContext(Dispatchers.IO) {
                    GitHubDevicePoller(request.expiresIn, request.interval, fragment.gitHubAuthManager, request.deviceCode).run()
                }
                signedInFlag.element = success
                fragment.authSession = null

                if (dialog.isShowing) dialog.dismiss()

                if (success) {
                    val session = fragment.gitHubAuthManager.loadSession()
                    // When loadSession returns null, the snackbar names the login as "user".
                    val login = session ?: "user"
                    fragment.showSnackbar("Signed in to GitHub as $login", 0, null, null)
                    fragment.fileBrowserViewModel.switchProvider(CloudProvider.GITHUB)
                } else {
                    fragment.showSnackbar("GitHub authentication failed or expired", 0, null, null)
                    fragment.fileBrowserViewModel.resetState()
                }
            }
