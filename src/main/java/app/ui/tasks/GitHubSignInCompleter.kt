/*
 * Polls GitHub for the device-flow result off the main thread, closes the waiting dialog, then
 * reports the outcome on the settings screen.
 */
package app.ui.tasks

import androidx.preference.Preference

/**
 * Waits for the GitHub device authorization and updates the account preferences.
 */
class GitHubSignInCompleter(
    private val authManager: app.cloud.GitHubAuthManager,
    private val bridge: app.cloud.DeviceFlowResult,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val settings: app.ui.tasks.SettingsFragment
) {

    suspend fun run() {
        val success = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            app.cloud.GitHubDevicePoller(bridge.expiresIn, bridge.interval, authManager, bridge.deviceCode).run()
        } as Boolean
        // The dialog closes on success and on failure alike.
        dialog.dismiss()
        if (success) {
            // With no stored session the name falls back to "user"; preferences that are not found
            // are skipped by the safe calls.
            val username = authManager.loadSession() ?: "user"
            settings.findPreference<Preference>("github_account")?.apply {
                summary = "Signed in as $username"
            }
            settings.findPreference<Preference>("github_sign_out")?.isEnabled = true
            settings.showSnackbar(0, "Signed in to GitHub as $username")
        } else {
            settings.showSnackbar(0, "GitHub authentication failed or expired")
        }
    }
}
