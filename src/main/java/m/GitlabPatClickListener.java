package m;

import androidx.preference.Preference;

import app.cloud.GitLabAuthManager;
import app.cloud.GitLabTokenStore;
import app.ui.tasks.GitLabConfigDialogCoroutine;
import app.ui.tasks.SettingsFragment;

/**
 * The GitLab token row (kind 8): GitLabConfigDialogCoroutine's dialog to paste a personal access
 * token, with a button that opens GitLab's token page; Save stores the token.
 */
public final class GitlabPatClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final GitLabAuthManager authManager;
    public final GitLabTokenStore tokenStore;
    public final int kind;

    public GitlabPatClickListener(SettingsFragment fragment, GitLabAuthManager authManager, GitLabTokenStore tokenStore, int kind) {
        this.fragment = fragment;
        this.authManager = authManager;
        this.tokenStore = tokenStore;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The dialog's work suspends, so it runs in the fragment's lifecycle scope and is
        // cancelled when the fragment is destroyed. It does not run inside the click callback.
        kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(fragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new GitLabConfigDialogCoroutine(authManager, fragment, tokenStore).execute(cont));
        // True marks the click as handled, so the preference takes no other click action.
        return true;
    }
}
