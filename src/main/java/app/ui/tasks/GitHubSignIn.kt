/*
 * Signs the user in to GitHub before switching the file browser to it: an existing session
 * switches at once; otherwise the device flow starts and its user code and verification address
 * appear in a dialog that cannot be cancelled by back or outside touches. The dialog's show and
 * dismiss listeners share state with the polling coroutine through Ref holders rather than plain
 * locals, so values set later are visible to them.
 */
package app.ui.tasks

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.drasabex.app.R
import com.drasabex.app.ui.FileBrowserFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.cloud.CloudProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Starts the GitHub OAuth Device Flow and shows a code dialog for the user. */
internal suspend fun gitHubSignIn(fragment: FileBrowserFragment, dialog: AlertDialog): Unit {
        try {
            // The caller's dialog is dismissed on every path, including the catch block, before
            // anything else is shown.
            if (fragment.gitHubAuthManager.checkSignedIn()) {
                dialog.dismiss()
                // Already signed in, go directly
                fragment.fileBrowserViewModel.switchProvider(CloudProvider.GITHUB)
            } else {
                // This runs before the first dialog is dismissed, so a failure here reaches the
                // catch block, which still dismisses it.
                val step1 = fragment.gitHubAuthManager.startDeviceFlow()
                dialog.dismiss()

                // Show a dialog with the device code
                val view = fragment.layoutInflater.inflate(R.layout.dialog_github_auth, null)

                val authCode = view.findViewById<TextView>(R.id.authCode)
                val authUrl = view.findViewById<TextView>(R.id.authUrl)

                authCode.text = step1.userCode
                authUrl.text = step1.verificationUri

                // With setCancelable(false), back presses and outside touches do not close this
                // dialog.
                val authDialog = MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Enter Code on GitHub")
                    .setView(view)
                    .setPositiveButton("Open GitHub", null)
                    .setNeutralButton("Copy Code", null)
                    .setNegativeButton("Cancel", null)
                    .setCancelable(false)
                    .create()

                // Shown, and signed in (set by GitHubSignInJob): a dismissal without a sign-in
                // cancels the polling.
                val shownRef = Ref.BooleanRef()
                val signedInRef = Ref.BooleanRef()
                val authJobRef = Ref.ObjectRef<Job?>()

                authDialog.setOnShowListener(DialogShowListener(authDialog, step1, fragment, authJobRef))

                authDialog.setOnDismissListener(DismissCancelListener(shownRef, signedInRef, fragment))
                authDialog.show()
                shownRef.element = true

                // Polling runs in the fragment's lifecycleScope, so it ends with the fragment's
                // lifecycle.
                fragment.authSession = fragment.lifecycleScope.launch { GitHubSignInJob(fragment, step1, signedInRef, authDialog) }
                // authJobRef is filled only here, after show(); the show listener holds the Ref
                // rather than the Job, so it reads whatever value is present when it runs.
                authJobRef.element = fragment.authSession
            }
        } catch (e: Exception) {
            // Failures from checkSignedIn or startDeviceFlow are reported as a long snackbar with
            // the exception message.
            dialog.dismiss()
            fragment.showSnackbar(
                "Failed to start GitHub sign-in: ${e.message}",
                com.google.android.material.snackbar.Snackbar.LENGTH_LONG
            )
        }
}
