/*
 * Holds the saved state of StateMachine.execute between suspensions. On resume it records the
 * outcome, flags the label with its sign bit and calls execute again with itself, so execute picks
 * up where it stopped.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DelegatingContinuation extends ContinuationImpl {
    public StateMachine L$0;
    public Object result;
    public int label;
    public final StateMachine this$0;

    public DelegatingContinuation(StateMachine aActualRequester, Continuation continuation0) {
        super(continuation0);
        this.this$0 = aActualRequester;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        this.label |= 0x80000000;
        return this.this$0.execute(this);
    }
}
