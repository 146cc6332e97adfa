/*
 * Resume state for CloudSyncWorker.doWork. invokeSuspend stores the resumed value and flags a
 * resume in the label's sign bit. It then re-enters doWork with itself and returns whatever doWork
 * returns.
 */
package app.cloud;

import com.drasabex.app.domain.CloudSyncWorker;

public final class CloudSyncWorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final CloudSyncWorker owner;

    public CloudSyncWorkerContinuation(CloudSyncWorker owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 1 << 31;
        return owner.doWork(this);
    }
}
