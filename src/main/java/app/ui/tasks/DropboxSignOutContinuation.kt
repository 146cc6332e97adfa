/*
 * Signs out through the auth flow, then marks the account preference as signed out and disables
 * sign-out. It posts an empty "auth_changed" fragment result and confirms with a snackbar.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.preference.Preference
import app.cloud.AuthFlow

suspend fun signOutDropbox(authFlow: AuthFlow, fragment: SettingsFragment) {
    authFlow.signOut()
    fragment.findPreference<Preference>("dropbox_account")?.summary = "Not signed in"
    fragment.findPreference<Preference>("dropbox_sign_out")?.isEnabled = false
    fragment.parentFragmentManager.setFragmentResult("auth_changed", Bundle())
    fragment.showSnackbar(-1, "Signed out from Dropbox")
}
