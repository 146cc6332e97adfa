/*
 * Coroutine body that stores an access token and then updates the settings screen: the token
 * preference summary becomes Configured, the sign-out preference is enabled, and a snackbar
 * confirms the save. create copies the token store, token and fragment into a fresh instance for a
 * new continuation. invoke runs that copy's body at once and returns Unit. The body has no
 * suspension points, so it finishes in a single call.
 */
package app.ui.tasks;

import androidx.preference.Preference;

import app.cloud.GitLabTokenStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveGitLabTokenCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitLabTokenStore gitLabRepository;
    public final String token;
    public final SettingsFragment preferences;

    public SaveGitLabTokenCoroutine(GitLabTokenStore tokenStore, String str, SettingsFragment settingsFragment, Continuation continuation) {
        super(2, continuation);
        this.gitLabRepository = tokenStore;
        this.token = str;
        this.preferences = settingsFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveGitLabTokenCoroutine(this.gitLabRepository, this.token, this.preferences, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SaveGitLabTokenCoroutine coroutine = (SaveGitLabTokenCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in is rethrown before anything is saved.
        ResultKt.throwOnFailure(obj);
        // The token is saved before any UI change, so the summary and the enabled state only
        // follow a save that returned without throwing.
        this.gitLabRepository.saveAccessToken(this.token);
        Preference findPreference = this.preferences.findPreference("gitlab_pat");
        // findPreference returns null when the key is not on this screen, and each update is
        // skipped independently.
        if (findPreference != null) {
            findPreference.setSummary("Configured");
        }
        Preference findPreference2 = this.preferences.findPreference("gitlab_sign_out");
        if (findPreference2 != null) {
            findPreference2.setEnabled(true);
        }
        int i = SettingsFragment.DEFAULT_VALUE;
        this.preferences.showSnackbar(-1, "GitLab token saved");
        return Unit.INSTANCE;
    }
}
