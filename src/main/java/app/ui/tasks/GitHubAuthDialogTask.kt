/*
 * Runs GitHub's device sign-in flow from the cloud guide screen. run shows a blocking progress
 * dialog and requests a device code on the IO dispatcher. It then replaces that dialog with one
 * showing the user code and verification address. Once the new dialog is visible, it starts
 * GitHubSignInAction to wait for approval. Any exception closes the progress dialog and shows an
 * error snackbar.
 */
package app.ui.tasks

import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.drasabex.app.R
import com.drasabex.app.ui.CloudGuideFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.cloud.DeviceCodeRequest

class GitHubAuthDialogTask(private val fragment: CloudGuideFragment) {

    suspend fun run() { // Show progress dialog while requesting device code
        val progressDialog = AlertDialog.Builder(fragment.requireContext())
            .setMessage("Contacting GitHub...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        try {
            // Fails here if the auth manager has not been initialised yet
            fragment.gitHubAuthManager
            val deviceFlow = withContext(Dispatchers.IO) {
                DeviceCodeRequest().run()
            }
            // The progress dialog closes as soon as the code arrives, so the two dialogs never
            // stack.
            progressDialog.dismiss()

            // Show dialog with user code
            val view = fragment.layoutInflater.inflate(R.layout.dialog_github_auth, null)
            val tvCode = view.findViewById<TextView>(R.id.authCode)
            val tvUrl = view.findViewById<TextView>(R.id.authUrl)
            tvCode.text = deviceFlow.userCode
            tvUrl.text = deviceFlow.verificationUri

            val alertDialog = AlertDialog.Builder(fragment.requireContext())
                .setTitle("Enter Code on GitHub")
                .setView(view)
                .setPositiveButton("Open GitHub") { _, _ ->
                    fragment.openInBrowser(deviceFlow.verificationUri)
                }
                .setNeutralButton("Copy Code", null) // listener is set in the show listener
                .setNegativeButton("Cancel", null)
                .setCancelable(false)
                .create()

            // The copy handler is attached on show because getButton only returns the button after
            // that. A direct click listener also keeps the dialog open after copying, where a
            // builder listener would dismiss it.
            alertDialog.setOnShowListener {
                val copyButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                copyButton.setOnClickListener {
                    // The fragment may have been detached while the dialog stayed open, and then
                    // the copy is skipped.
                    val ctxLocal = fragment.context
                    if (ctxLocal != null) {
                        val clipboard = ctxLocal.getSystemService(Context.CLIPBOARD_SERVICE)
                                as android.content.ClipboardManager
                        clipboard.setPrimaryClip(
                            android.content.ClipData.newPlainText("GitHub Device Code", deviceFlow.userCode)
                        )
                        fragment.showSnackbar(-1, "Code copied to clipboard")
                    }
                }
            }
            alertDialog.show()

            // Polling starts only after the code dialog is showing and receives that dialog. It
            // runs in the fragment's lifecycle scope, so it also stops when the fragment is
            // destroyed.
            val pollJob = fragment.lifecycleScope.launch {
                GitHubSignInAction(fragment, deviceFlow, alertDialog).run()
            }

            alertDialog.setOnCancelListener { pollJob.cancel() }

        } catch (e: Exception) {
            progressDialog.dismiss()
            fragment.showSnackbar(-1, "Error starting GitHub auth")
        }
    }
}
