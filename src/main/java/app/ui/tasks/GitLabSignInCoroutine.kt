/*
 * Connects the file browser to GitLab, switching straight to the GitLab provider when a session
 * already exists. Otherwise it shows a non-cancelable dialog holding the patEditText field and a
 * button handled by FileBrowserClickListener. Sign In passes the input field itself to
 * DialogActionListener, so its text is read when the button is pressed, and Cancel goes to
 * FileBrowserDialogClickListener.
 */
package app.ui.tasks

import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.drasabex.app.R
import com.drasabex.app.ui.FileBrowserFragment
import app.cloud.CloudProvider

class GitLabSignInCoroutine(private val owner: FileBrowserFragment) {
    suspend fun run() {
        if (owner.gitlabAuthManager.isSignedIn()) {
            // No dialog is shown in this case, because the provider switch is the whole action.
            owner.fileBrowserViewModel.switchProvider(CloudProvider.GITLAB)
            return
        }
        val view = owner.layoutInflater.inflate(R.layout.dialog_gitlab_auth, null as ViewGroup?)
        val patInput = view.findViewById(R.id.patEditText) as EditText
        (view.findViewById(R.id.btnOpenGitLab) as MaterialButton).setOnClickListener(FileBrowserClickListener(owner, 7))
        // With cancelable false, a back press or an outside tap does not close it, so only the two
        // buttons do.
        MaterialAlertDialogBuilder(owner.requireContext())
            .setTitle("Connect to GitLab")
            .setView(view)
            .setPositiveButton("Sign In", DialogActionListener(5, patInput, owner))
            .setNegativeButton("Cancel", FileBrowserDialogClickListener(owner, 7))
            .setCancelable(false)
            .show()
    }
}
