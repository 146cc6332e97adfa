/*
 * Keeps the resume state for GitHubAuthManager.checkSignedIn, with a source slot for a manager.
 * invokeSuspend saves the result, flags the resume through the label's sign bit and returns
 * checkSignedIn's answer unwrapped.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResolverContinuation extends ContinuationImpl {
    public GitHubAuthManager source;
    public Object result;
    public int label;
    public final GitHubAuthManager owner;

    public ResolverContinuation(GitHubAuthManager owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.checkSignedIn(this);
    }
}
