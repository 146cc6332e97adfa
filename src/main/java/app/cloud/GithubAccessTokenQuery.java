/*
 * Returns the GitHub access token saved under github_access_token in GitHubTokenStore's
 * preferences, or null if none exists. SaveGithubTokenAction writes this key together with a
 * timestamp, and this read ignores the timestamp.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

// ACCESS TOKEN HELPERS
public final class GithubAccessTokenQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GitHubTokenStore store;

    public GithubAccessTokenQuery(GitHubTokenStore store0, Continuation continuation0) {
        super(2, continuation0);
        this.store = store0;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new GithubAccessTokenQuery(this.store, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // A fresh copy per invoke keeps each call's continuation separate.
        return ((GithubAccessTokenQuery)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(object0);
        // Nothing suspends here, so the string, or null, is returned directly.
        return this.store.prefs.getString("github_access_token", null);
    }
}
