/*
 * Saves a GitHub access token in GitHubTokenStore's preferences together with the current time in
 * epoch milliseconds under github_token_timestamp. It runs as a suspend block that finishes in one
 * step and returns Unit.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SaveGithubTokenAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitHubTokenStore store;
    public final String $token;

    public SaveGithubTokenAction(GitHubTokenStore store0, String s, Continuation continuation0) {
        super(2, continuation0);
        this.store = store0;
        this.$token = s;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new SaveGithubTokenAction(this.store, this.$token, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke creates a new copy carrying the same store and token and runs it at once.
        return ((SaveGithubTokenAction)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // Both keys go through one editor and one apply(), so they are saved together; apply
        // returns before the disk write finishes.
        this.store.prefs.edit().putString("github_access_token", this.$token).putLong("github_token_timestamp", System.currentTimeMillis()).apply();
        return Unit.INSTANCE;
    }
}
