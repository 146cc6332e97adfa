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
import w0.b

/** Starts the GitHub OAuth Device Flow and shows a code dialog for the user. */
internal suspend fun gitHubSignIn(fragment: FileBrowserFragment, dialog: AlertDialog): Unit {
        try {
            // When a session already exists, the device flow is skipped and the picker dialog
            // closes before switching provider.
            if (fragment.gitHubAuthManager.checkSignedIn()) {
                dialog.dismiss()
                // Already signed in, go directly
                fragment.fileBrowserViewModel.switchProvider(CloudProvider.GITHUB)
            } else {
                // The picker dialog stays open until the device code request succeeds; if it
                // throws, the catch below dismisses it.
                val step1 = fragment.gitHubAuthManager.startDeviceFlow()
                dialog.dismiss()

                // Show a dialog with the device code
                val view = fragment.layoutInflater.inflate(R.layout.dialog_github_auth, null)

                val authCode = view.findViewById<TextView>(R.id.authCode)
                val authUrl = view.findViewById<TextView>(R.id.authUrl)

                authCode.text = step1.userCode
                authUrl.text = step1.verificationUri

                val authDialog = b(fragment.requireContext())
                    .k("Enter Code on GitHub")
                    .l(view)
                    .h("Open GitHub", null)
                    .f("Copy Code", null)
                    .e("Cancel", null)
                    .a(false)
                    .create()

                // authDialogRef is never assigned here, so the expiry timer's dismiss finds null
                // and does nothing.
                val authDialogRef = Ref.ObjectRef<AlertDialog>()
                val authJobRef = Ref.ObjectRef<Job?>()

                authDialog.setOnShowListener(DialogShowListener(authDialog, step1, fragment, authJobRef))

                authDialog.setOnDismissListener(DismissCancelListener(authJobRef, authDialogRef, fragment))
                authDialog.show()

                // The session is stored on the fragment so it can be cancelled from outside; it is
                // bound to the fragment's lifecycle scope.
                fragment.authSession = fragment.lifecycleScope.launch {
                    val job: Job = launch {
                        // expiresIn is in seconds, so 900 becomes a delay of 900000 ms.
                        delay((step1.expiresIn * 1000).toLong())
                        authDialogRef.element?.dismiss()
                    }

                    try {
                        // A null token means the flow ended without a grant, reported below as
                        // cancelled or expired.
                        val token: String? = fragment.gitHubAuthManager.pollForToken(
                            step1.deviceCode,
                            step1.interval
                        )
                        authDialog.dismiss()

                        if (token != null) {
                            fragment.fileBrowserViewModel.switchProvider(CloudProvider.GITHUB)
                        } else {
                            fragment.showSnackbar(
                                "GitHub sign-in was cancelled or expired",
                                com.google.android.material.snackbar.Snackbar.LENGTH_LONG
                            )
                        }
                    } finally {
                        // Stops the expiry timer whether polling returned, threw or was cancelled.
                        job.cancel()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure before or during the device flow request lands here.
            dialog.dismiss()
            fragment.showSnackbar(
                "Failed to start GitHub sign-in: ${e.message}",
                com.google.android.material.snackbar.Snackbar.LENGTH_LONG
            )
        }
}
