/*
 * Coroutine body that stores a GitLab access token, tells the user, and restarts the
 * CloudGuideFragment's state observation. It reads the Context from the fragment, so it must run
 * while the fragment is attached, because requireContext throws otherwise. invoke builds a fresh
 * instance and runs the body straight through, returning Unit.
 */
package app.ui.tasks;

import com.drasabex.app.ui.CloudGuideFragment;

public final class GitLabTokenSaver extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final CloudGuideFragment $tmp0;
    public final java.lang.String $token;

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final kotlin.coroutines.Continuation create(java.lang.Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets its own instance that carries the same fragment and token.
        return new GitLabTokenSaver(this.$tmp0, this.$token, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        GitLabTokenSaver gitLabTokenSaver = (GitLabTokenSaver) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        gitLabTokenSaver.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value it was resumed with is a failed Result, so nothing is saved in
        // that case.
        kotlin.ResultKt.throwOnFailure(obj);
        CloudGuideFragment cloudGuideFragment = this.$tmp0;
        android.content.Context requireContext = cloudGuideFragment.requireContext();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // A new store is built on every run from the fragment's Context, and the token is written
        // before any UI update.
        new app.cloud.GitLabTokenStore(requireContext).saveAccessToken(this.$token);
        int i = CloudGuideFragment.DEFAULT_VALUE;
        cloudGuideFragment.showSnackbar(-1, "GitLab token saved");
        android.view.View view = cloudGuideFragment.getView();
        // getView is null once the fragment's view is gone; the token then stays saved but
        // observation is not restarted.
        if (view != null) {
            cloudGuideFragment.observeState(view);
        }
        return kotlin.Unit.INSTANCE;
    }

    public GitLabTokenSaver(CloudGuideFragment cloudGuideFragment, java.lang.String str, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches the two arguments that invoke receives, a scope and a continuation.
        super(2, continuation);
        this.$tmp0 = cloudGuideFragment;
        this.$token = str;
    }
}
