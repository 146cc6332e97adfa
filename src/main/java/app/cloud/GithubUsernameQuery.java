/*
 * Returns the GitHub username stored in GitHubTokenStore's preferences under github_username, or
 * null when it is absent, as a suspend block that completes in one step.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class GithubUsernameQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitHubTokenStore store;

    public GithubUsernameQuery(GitHubTokenStore store0, Continuation continuation0) {
        super(2, continuation0);
        this.store = store0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new GithubUsernameQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke creates a new copy bound to the given continuation and runs it right away.
        return ((GithubUsernameQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // A missing key yields null rather than an empty string.
        return this.store.prefs.getString("github_username", null);
    }
}
