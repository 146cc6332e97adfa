/*
 * Asks the auth flow whether a Dropbox account is signed in and shows that in two settings
 * preferences.
 */
package app.ui.tasks

import androidx.preference.Preference
import app.cloud.AuthFlow

internal suspend fun SettingsFragment.dropboxStatusUpdate(authFlow: AuthFlow): Unit {
        val signedIn = authFlow.updateSignedIn()
        findPreference<Preference>("dropbox_account")?.summary =
            if (signedIn) "Signed in" else "Not signed in"
        findPreference<Preference>("dropbox_sign_out")?.isEnabled = signedIn
}
