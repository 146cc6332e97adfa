/*
 * Switches the file browser to OneDrive when refreshStarred on the auth manager returns true;
 * otherwise it shows a sign-in dialog.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import app.cloud.CloudProvider

internal class OneDriveSignInCoroutine(
    private val fragment: FileBrowserFragment,
) {
    suspend operator fun invoke() {
        val hasSession = fragment.onedriveAuthManager.refreshStarred()
        if (hasSession) {
            fragment.fileBrowserViewModel.setProvider(CloudProvider.ONEDRIVE)
            return
        } else {
            // The dialog is not cancelable, so it closes only through one of its two buttons. Each
            // button is handled by a FileBrowserDialogClickListener built with the fragment and
            // code 8 or 9.
            com.google.android.material.dialog.MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("Connect to OneDrive")
                .setMessage(
                    "DrasaBex can browse and render Markdown files from your Microsoft OneDrive.\n\n" +
                        "You will be redirected to Microsoft to authorize access."
                )
                .setPositiveButton("Sign In", FileBrowserDialogClickListener(fragment, 8))
                .setNegativeButton("Cancel", FileBrowserDialogClickListener(fragment, 9))
                .setCancelable(false)
                .show()
        }
    }
}
