/*
 * Resumption object for NetworkRetryHelper.retryWithBackoff, with fields for retries, attempt,
 * times, delay, callback and last exception. invokeSuspend stores the result, sets label's top bit
 * and re-enters retryWithBackoff with zero and null arguments and this object. It returns that
 * call's value unwrapped, suspension marker included.
 */
package app.cloud;

import app.retry.NetworkRetryHelper;

public final class RetryContinuation2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int retries;
    public int attempt;
    public long startTime;
    public long lastTime;
    public double delay;
    public kotlin.jvm.functions.Function1 callback;
    public Exception lastError;
    public Object result;
    public int label;
    public final NetworkRetryHelper owner;

    public RetryContinuation2(NetworkRetryHelper owner, kotlin.coroutines.Continuation completion) {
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
