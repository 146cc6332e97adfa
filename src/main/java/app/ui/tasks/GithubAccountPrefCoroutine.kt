package app.ui.tasks

import androidx.preference.Preference
import app.cloud.GitHubAuthManager
import kotlinx.coroutines.CoroutineScope

/**
 * Fills the GitHub account row from the stored sign-in: "Signed in as <user>" or "Not signed in";
 * sign-out is enabled only while signed in.
 */
class GithubAccountPrefCoroutine(
    private val authManager: GitHubAuthManager,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val signedIn = authManager.checkSignedIn()
        // The session is read only when signed in.
        val username = if (signedIn) authManager.loadSession() else null
        fragment.findPreference<Preference>("github_account")?.summary = when {
            !signedIn -> "Not signed in"
            // Signed in but with a null or empty stored name gives plain "Signed in".
            username.isNullOrEmpty() -> "Signed in"
            else -> "Signed in as $username"
        }
        // Either row may be missing from the screen; the ?. calls then do nothing.
        fragment.findPreference<Preference>("github_sign_out")?.isEnabled = signedIn
    }
}
