/*
 * Starts Dropbox browsing. If the auth manager reports a signed-in session, the provider switches
 * at once; otherwise a dialog asks the user to sign in or cancel.
 */
package app.ui.tasks

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.drasabex.app.ui.FileBrowserFragment
import app.cloud.CloudProvider

suspend fun dropboxSignIn(fragment: FileBrowserFragment) {
        if (fragment.dropboxAuthManager.updateSignedIn()) {
            fragment.fileBrowserViewModel.setProvider(CloudProvider.DROPBOX)
            return
        }
        MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle("Connect to Dropbox")
            .setMessage(
                "DrasaBex can browse and render Markdown files from your Dropbox.\n\n" +
                    "You will be redirected to Dropbox to authorize access."
            )
            .setPositiveButton(
                "Sign In",
                FileBrowserDialogClickListener(
                    fragment,
                    3
                )
            )
            .setNegativeButton(
                "Cancel",
                FileBrowserDialogClickListener(
                    fragment,
                    4
                )
            )
            .setCancelable(false)
            .show()
    }
