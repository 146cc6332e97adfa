/*
 * Holds the resume state for RequestRateLimiter.acquire. The limiter, a Mutex and a long value are
 * kept here across a suspension, and invokeSuspend re-enters acquire with this object.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateHolderLoadContinuation extends ContinuationImpl {
    public RequestRateLimiter savedOwner;
    /**
     * The lock held or awaited when the call suspended.
     */
    public kotlinx.coroutines.sync.Mutex savedLock;
    /**
     * A number carried across the suspension point.
     */
    public long savedValue;
    public Object result;
    public int label;
    public final RequestRateLimiter owner;

    public StateHolderLoadContinuation(RequestRateLimiter requestRateLimiter, Continuation continuation) {
        super(continuation);
        this.owner = requestRateLimiter;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.acquire(this);
    }
}
