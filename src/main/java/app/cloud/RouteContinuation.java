/*
 * Holds resumption state for GitHubAuthManager.signOut: on resume it stores the value, sets
 * label's sign bit and re-enters signOut with itself, returning whatever signOut returns with no
 * Result wrapping.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RouteContinuation extends ContinuationImpl {
    /**
     * Slot for a GitHubAuthManager kept across a suspension.
     */
    public GitHubAuthManager L$0;
    public int label;
    public Object result;
    public final GitHubAuthManager this$0;

    public RouteContinuation(GitHubAuthManager gitHubAuthManager, Continuation continuation) {
        super(continuation);
        this.this$0 = gitHubAuthManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.signOut(this);
    }
}
