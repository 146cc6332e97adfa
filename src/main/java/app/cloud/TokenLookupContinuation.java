/*
 * Resume state for GitHubRepository.lookupToken. On resume it records the result, flags the label
 * and calls lookupToken with a null first argument and this object, returning the suspended marker
 * unchanged or wrapping a finished value in a Result.
 */
package app.cloud;

import continuations.Continuation;
import core.Result;
import coroutines.ContinuationImpl;
import intrinsics.CoroutineSingletons;

public final class TokenLookupContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GitHubRepository refresher;

    public TokenLookupContinuation(GitHubRepository gitHubRepository, Continuation continuation) {
        super(continuation);
        this.refresher = gitHubRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objLookupToken = this.refresher.lookupToken(null, this);
        if (objLookupToken == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return objLookupToken;
        }
        return new Result(objLookupToken);
    }
}
