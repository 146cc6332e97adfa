/*
 * Signs the user out of GitLab in one pass. It clears the token store, sets auth state to false
 * and logs the event, then updates the settings screen and notifies the parent fragment manager.
 * The body has no suspension points, so it runs to completion in a single invokeSuspend call.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.preference.Preference;

import app.cloud.GitLabAuthManager;
import kotlin.ResultKt;
import app.cloud.GitLabTokenStore;
import app.notify.AppLogger;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Coroutine that clears GitLab token storage and updates auth state for sign-out
 */
public final class GitLabSignOutCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitLabAuthManager session;
    public final SettingsFragment settingsFragment;

    public GitLabSignOutCoroutine(GitLabAuthManager session, SettingsFragment settingsFragment, Continuation continuation) {
        super(2, continuation);
        this.session = session;
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance carrying the same session and fragment.
        return new GitLabSignOutCoroutine(session, settingsFragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh coroutine, runs its body with Unit, and returns Unit rather than the
        // body's result.
        GitLabSignOutCoroutine coroutine = (GitLabSignOutCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        // clear removes every entry in the token store's preferences and apply writes the change
        // in the background. Auth state is then set to false so observers see the sign-out.
        GitLabAuthManager gitLabAuthManager = session;
        ((GitLabTokenStore) gitLabAuthManager.getTokenStore()).preferences.edit().clear().apply();
        ((MutableStateFlow) gitLabAuthManager.getAuthState()).setValue(Boolean.FALSE);
        AppLogger.log(new StringBuilder("Auth event: ").append("GitLab Sign-out").append(" - SUCCESS").toString());

        SettingsFragment settingsFragment = this.settingsFragment;
        // Preferences absent from this screen are skipped; the summary and the disabled sign-out
        // entry reflect the signed-out state.
        Preference findPreference = settingsFragment.findPreference("gitlab_pat");
        if (findPreference != null) {
            findPreference.setSummary("Not configured");
        }
        Preference findPreference2 = settingsFragment.findPreference("gitlab_sign_out");
        if (findPreference2 != null) {
            findPreference2.setEnabled(false);
        }

        // An empty bundle under auth_changed tells the parent's result listeners that
        // authentication changed.
        settingsFragment.getParentFragmentManager().setFragmentResult("auth_changed", new Bundle());
        int defaultValue = SettingsFragment.DEFAULT_VALUE;
        settingsFragment.showSnackbar(-1, "Signed out from GitLab");
        return Unit.INSTANCE;
    }
}
