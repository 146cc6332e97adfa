/*
 * Puts the settings screen into the signed-out OneDrive state. It clears the starred items, resets
 * the account summary and disables the sign-out entry. It then sends an empty "auth_changed"
 * result to the parent fragment manager and shows a confirmation.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.preference.Preference
import app.cloud.StarController

suspend fun OneDriveSignOutJob(prefsManager: StarController, fragment: SettingsFragment) {
            prefsManager.clearStarred()
            fragment.findPreference<Preference>("onedrive_account")?.summary = "Not signed in"
            fragment.findPreference<Preference>("onedrive_sign_out")?.isEnabled = false
            fragment.parentFragmentManager.setFragmentResult("auth_changed", Bundle())
            fragment.showSnackbar(-1, "Signed out from OneDrive")
        }
