/*
 * Resumption object for RetryPolicy.retryWithBackoff, with fields for retries, attempt, times,
 * delay, callback and last exception. invokeSuspend stores the result, sets label's top bit and
 * re-enters retryWithBackoff with zero and null arguments and this object, returning that call's
 * value unwrapped.
 */
package app.cloud;

public final class UploadContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int retries;
    public int attempt;
    public long startTime;
    public long lastTime;
    public double delay;
    public kotlin.jvm.functions.Function1 callback;
    public Exception lastError;
    public Object result;
    public int label;
    public final RetryPolicy owner;

    public UploadContinuation2(RetryPolicy owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return owner.retryWithBackoff(0, 0L, 0L, 0.0, null, this);
    }
}
