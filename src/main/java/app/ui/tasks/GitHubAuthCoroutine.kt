/*
 * Starts GitHub sign-in by requesting a device code, then shows the user code and the verification
 * address in a non-cancelable dialog. A progress dialog covers the network request and is
 * dismissed on each exit path after it is shown. Once the code dialog is showing, a
 * lifecycle-scoped job runs GitHubSignInCompleter with the code and the dialog, and cancelling the
 * dialog cancels that job. Any exception before that point ends with a snackbar, and an existing
 * sign-in short-circuits with a message.
 */
package app.ui.tasks

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.cloud.GitHubAuthManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.drasabex.app.R
import kotlinx.coroutines.launch

class GitHubAuthCoroutine(private val owner: GitHubAuthManager, private val fragment: SettingsFragment) {
    suspend fun run() {
        // When already signed in, no request is made and no dialog appears.
        if (owner.checkSignedIn()) {
            fragment.showSnackbar(-1, "Already signed in")
            return
        }
        // Not cancelable, so the user cannot dismiss it while requestDeviceCode is running.
        val progressDialog = MaterialAlertDialogBuilder(fragment.requireContext())
            .setMessage("Contacting GitHub...")
            .setCancelable(false)
            .create()
        progressDialog.show()
        try {
            val code = owner.requestDeviceCode()
            try {
                progressDialog.dismiss()
                // Inflating with a null parent means the layout root's layout parameters are
                // ignored, and the dialog supplies its own container.
                val view = fragment.layoutInflater.inflate(R.layout.dialog_github_auth, null as ViewGroup?)
                val codeView = view.findViewById(R.id.authCode) as TextView
                val urlView = view.findViewById(R.id.authUrl) as TextView
                codeView.text = code.userCode
                urlView.text = code.verificationUri
                // The positive button hands the device code to DialogActionListener, while the
                // Copy Code button gets no listener here.
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Enter Code on GitHub")
                    .setView(view)
                    .setPositiveButton("Open GitHub", DialogActionListener(11, code, fragment))
                    .setNeutralButton("Copy Code", null)
                val dialog = builder
                    .setNegativeButton("Cancel") { d, _ -> d.cancel() }
                    .setCancelable(false)
                    .create()
                // Attached before show so it fires on the dialog's first display.
                dialog.setOnShowListener(GuideDialogShowListener(dialog, fragment, code, 1))
                dialog.show()
                // Polls for completion while the code dialog is open; cancelling the dialog cancels the job
                val job = fragment.lifecycleScope.launch {
                    GitHubSignInCompleter(owner, code, dialog, fragment).run()
                }
                // Registered after launch because DialogCancelListener needs the job reference.
                dialog.setOnCancelListener(DialogCancelListener(job, 1))
            } catch (e: Exception) {
                // Dismissing again is harmless if the progress dialog was already closed at the
                // start of this block.
                progressDialog.dismiss()
                fragment.showSnackbar(-1, "Error starting GitHub auth")
            }
        } catch (e: Exception) {
            progressDialog.dismiss()
            fragment.showSnackbar(-1, "Error starting GitHub auth")
        }
    }
}
