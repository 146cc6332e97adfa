/*
 * Carries the locals of CloudSyncWorker.syncDropbox across suspensions: saved values, an index and
 * count, a name and path, and a DropboxHttpClient. On resume it records the result, flags the
 * label and re-enters syncDropbox through the worker.
 */
package app.cloud;

import com.drasabex.app.domain.CloudSyncWorker;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CloudSyncContinuation extends ContinuationImpl {
    public Object savedValue;
    public Object savedEntry;
    public Object savedList;
    public Object savedItem;
    public String savedName;
    public String savedPath;
    public DropboxHttpClient savedProvider;
    public int savedIndex;
    public int savedCount;
    public Object result;
    public int label;
    public final CloudSyncWorker worker;

    public CloudSyncContinuation(CloudSyncWorker cloudSyncWorker, Continuation continuation) {
        super(continuation);
        this.worker = cloudSyncWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Both middle arguments are null because syncDropbox reads its state from this object on a
        // resumed call.
        return CloudSyncWorker.syncDropbox(this.worker, null, null, this);
    }
}
