/*
 * Signs out of GitHub, then resets the account summary, disables sign-out, sends an empty
 * auth_changed result to the parent fragment manager and shows a snackbar.
 */
package app.ui.tasks

import android.os.Bundle
import app.cloud.GitHubAuthManager

internal suspend fun signOutGitHub(authManager: GitHubAuthManager, settingsFragment: SettingsFragment) {
    authManager.signOut()
    settingsFragment.findPreference<androidx.preference.Preference>("github_account")?.summary = "Not signed in"
    settingsFragment.findPreference<androidx.preference.Preference>("github_sign_out")?.isEnabled = false
    settingsFragment.parentFragmentManager.setFragmentResult("auth_changed", Bundle())
    settingsFragment.showSnackbar(-1, "Signed out from GitHub")
}
