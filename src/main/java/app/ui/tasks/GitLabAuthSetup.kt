/*
 * Opens the GitLab token settings when the auth manager is already configured. Otherwise it shows
 * a dialog for entering a personal access token. The dialog's link button is wired to
 * CloudGuideClickListener with code 8, Save passes the input field to DialogActionListener with
 * code 0, and Cancel only dismisses. A missing gitLabAuthManager throws before anything is shown.
 */
package app.ui.tasks

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.drasabex.app.ui.CloudGuideFragment
import android.widget.EditText

// Handles GitLab OAuth or PAT Auth setup
internal suspend fun GitLabAuthSetup(guide: CloudGuideFragment) {
    val authManager = guide.gitLabAuthManager ?: throw UninitializedPropertyAccessException("gitLabAuthManager")

    val isPatConfigured = authManager.isConfigured()

    if (isPatConfigured) {
        guide.openSettings("gitlab_pat")
    } else {
        val inflater = guide.layoutInflater
        // The view is inflated with no parent because the dialog builder attaches it itself.
        val dialogView = inflater.inflate(com.drasabex.app.R.layout.dialog_gitlab_auth, null)
        val patInput = dialogView.findViewById<EditText>(com.drasabex.app.R.id.patEditText)
        val patLink = dialogView.findViewById<MaterialButton>(com.drasabex.app.R.id.btnOpenGitLab)

        patLink.setOnClickListener(
            CloudGuideClickListener(
                guide,
                8
            )
        )

        MaterialAlertDialogBuilder(guide.requireContext())
            .setTitle("Configure GitLab")
            .setView(dialogView)
            .setPositiveButton("Save", DialogActionListener(0, patInput, guide))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
