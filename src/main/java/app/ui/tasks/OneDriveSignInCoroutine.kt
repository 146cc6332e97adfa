package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import app.cloud.CloudProvider

internal class OneDriveSignInCoroutine(
    private val fragment: FileBrowserFragment,
) {
    suspend operator fun invoke() {
        val hasSession = fragment.onedriveAuthManager.isSignedIn()
        // An existing session switches straight to OneDrive; otherwise a non-cancelable dialog
        // asks the user to sign in or cancel.
        if (hasSession) {
            fragment.fileBrowserViewModel.selectProvider(CloudProvider.ONEDRIVE)
            return
        } else {
            w0.b(fragment.requireContext())
                .k("Connect to OneDrive")
                .c(
                    "DrasaBex can browse and render Markdown files from your Microsoft OneDrive.\n\n" +
                        "You will be redirected to Microsoft to authorize access."
                )
                .h("Sign In", FileBrowserDialogClickListener(fragment, which = 8))
                .e("Cancel", FileBrowserDialogClickListener(fragment, which = 9))
                .a(false)
                .show()
        }
    }
}
