/*
 * Stores the GitHub username in the encrypted GitHub store as a suspend block. invoke creates a
 * fresh copy, runs its body and returns Unit itself. GitHubTokenStore.saveUsername also builds
 * this action with a null continuation and calls invokeSuspend directly, so the write happens
 * synchronously on the calling thread.
 */
package app.cloud;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveGithubUsernameAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final GitHubTokenStore tokenStore;
    public final String username;

    public SaveGithubUsernameAction(GitHubTokenStore gitHubTokenStore, String str, Continuation continuation) {
        super(2, continuation);
        this.tokenStore = gitHubTokenStore;
        this.username = str;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        SaveGithubUsernameAction action = (SaveGithubUsernameAction) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // apply makes the value readable at once and persists it later. A null username removes
        // the key.
        this.tokenStore.prefs.edit().putString("github_username", this.username).apply();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        // The username is carried into the copy that invoke runs.
        return new SaveGithubUsernameAction(this.tokenStore, this.username, continuation);
    }
}
