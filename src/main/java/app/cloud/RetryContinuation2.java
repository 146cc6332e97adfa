package app.cloud;

import retry.BitmapCacheConfig;

/**
 * Continuation for retryWithBackoff, keeping attempt count, timing, delay, callback and last error
 * across suspensions.
 */
public final class RetryContinuation2 extends g5.c_2 {
    public int retries;
    public int attempt;
    public long startTime;
    public long lastTime;
    public double delay;
    public n5.l_2 callback;
    public Exception lastError;
    public Object result;
    public int label;
    public final BitmapCacheConfig owner;

    public RetryContinuation2(BitmapCacheConfig owner, e5.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit tells retryWithBackoff to resume from this state, not start again.
        label |= 0x80000000;
        return owner.retryWithBackoff(0, 0L, 0L, 0.0, null, this);
    }
}
