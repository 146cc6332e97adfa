/*
 * Holds resumption state for CloudSession.bind: on resume it records the incoming value, sets the
 * sign bit of label and calls bind again with itself, passing the suspension marker back unchanged
 * and wrapping any other outcome in a Result.
 */
package app.cloud;

import a5.Result;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.ContinuationImpl;

public final class BindContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final CloudSession this$0;

    public BindContinuation(CloudSession cloudSession, Continuation continuation) {
        super(continuation);
        this.this$0 = cloudSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object obj2 = this.this$0.bind(null, this);
        return obj2 == CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : new Result(obj2);
    }
}
