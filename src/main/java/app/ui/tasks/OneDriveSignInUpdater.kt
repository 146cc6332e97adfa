/*
 * Refreshes through the star controller and uses its boolean result for the OneDrive account
 * summary and the sign-out preference's enabled state.
 */
package app.ui.tasks

import androidx.preference.Preference
import app.cloud.StarController

suspend fun SettingsFragment.oneDriveSignInUpdater(starController: StarController) {
    val signedIn = starController.refreshStarred()
    findPreference<Preference>("onedrive_account")?.summary =
        if (signedIn) "Signed in" else "Not signed in"
    findPreference<Preference>("onedrive_sign_out")?.isEnabled = signedIn
}
