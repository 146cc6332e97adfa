/*
 * Switches the file browser to GitHub when already signed in. Otherwise it shows a dialog whose
 * two buttons pass control back to the fragment through FileBrowserDialogClickListener.
 */
package app.ui.tasks

/**
 * Opens GitHub as the source when signed in, otherwise offers to sign in.
 */
class GitHubSignInPrompt(
    private val fragment: com.drasabex.app.ui.FileBrowserFragment
) {

    suspend fun run() {
        if (fragment.gitHubAuthManager.checkSignedIn()) {
            fragment.fileBrowserViewModel.switchProvider(app.cloud.CloudProvider.GITHUB)
        } else {
            // With setCancelable(false), back or an outside tap cannot close the dialog, so it
            // ends only through Sign In or Cancel, whose listeners differ only by the integer
            // given.
            com.google.android.material.dialog.MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("Connect to GitHub")
                .setMessage(
                    "DrasaBex can browse and render Markdown files from your GitHub repositories.\n\n" +
                    "You'll be given a code to enter at github.com/login/device to authorize access."
                )
                .setPositiveButton("Sign In", FileBrowserDialogClickListener(fragment, 5))
                .setNegativeButton("Cancel", FileBrowserDialogClickListener(fragment, 6))
                .setCancelable(false)
                .show()
        }
    }
}
