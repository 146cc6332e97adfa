/*
 * Reads whether the GitLab token store is configured and mirrors it in two settings rows: the
 * gitlab_pat row's summary reads Configured or Not configured, and gitlab_sign_out is enabled only
 * when configured. A row that is absent is skipped through the safe calls.
 */
package app.ui.tasks

import androidx.preference.Preference
import kotlinx.coroutines.CoroutineScope
import app.cloud.GitLabAuthManager

class GitlabSummaryCoroutine(
    private val tokenStore: GitLabAuthManager,
    private val fragment: SettingsFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        coroutineScope: CoroutineScope
    ) {
        val configured = tokenStore.isConfigured()
        val summary: String
        if (configured) {
            summary = "Configured";
        } else {
            summary = "Not configured";
        }
        fragment.findPreference<Preference>("gitlab_pat")?.setSummary(summary)

        val signOutPreference = fragment.findPreference<Preference>("gitlab_sign_out");
        signOutPreference?.setEnabled(configured)

        return Unit
    }
}
