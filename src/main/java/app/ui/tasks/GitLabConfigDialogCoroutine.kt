/*
 * Shows a dialog for entering a GitLab personal access token, unless GitLab is already configured,
 * in which case only a snackbar appears. The Save button hands the input field and the token store
 * to ConfirmDialogListener.
 */
package app.ui.tasks

import android.widget.EditText
import app.cloud.GitLabTokenStore
import app.cloud.GitLabAuthManager
import com.google.android.material.button.MaterialButton
import com.drasabex.app.R

internal class GitLabConfigDialogCoroutine(
    private val gitLabAuth: GitLabAuthManager,
    private val settingsFragment: SettingsFragment,
    private val authStore: GitLabTokenStore,
) {
    suspend fun execute() {
        if (gitLabAuth.isConfigured()) {
            settingsFragment.showSnackbar(-1, "Already configured")
            return
        }

        // Inflated with no parent, since the dialog supplies the container through setView.
        val view = settingsFragment.layoutInflater.inflate(R.layout.dialog_gitlab_auth, null)
        val patInput = view.findViewById<EditText>(R.id.patEditText)

        view.findViewById<MaterialButton>(R.id.btnOpenGitLab).setOnClickListener(
            SettingsClickListener2(settingsFragment, 3),
        )

        // Cancel has no listener, so it only closes the dialog.
        com.google.android.material.dialog.MaterialAlertDialogBuilder(settingsFragment.requireContext())
            .setTitle("Configure GitLab")
            .setView(view)
            .setPositiveButton("Save", ConfirmDialogListener(patInput, settingsFragment, authStore, 2))
            .setNegativeButton("Cancel", null)
            .show()
    }
}
