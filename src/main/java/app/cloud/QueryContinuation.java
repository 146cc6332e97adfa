/*
 * Holds resumption state for GitHubRepository.load: on resume it stores the incoming value, sets
 * label's sign bit and re-enters load with three null arguments and itself, returning the
 * suspension marker unchanged or the outcome wrapped in a Result.
 */
package app.cloud;

import a5.Result;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final GitHubRepository this$0;

    public QueryContinuation(GitHubRepository gitHubRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = gitHubRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object obj2 = this.this$0.load(null, null, null, this);
        return obj2 == CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : new Result(obj2);
    }
}
