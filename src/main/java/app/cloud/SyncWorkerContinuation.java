/*
 * Resumption object for CloudSyncWorker.syncOneDrive, with extra fields for folder id, page token,
 * sync state and retry counters. invokeSuspend stores the result, sets label's top bit and calls
 * the static syncOneDrive with the worker, two nulls and this object. It returns that call's value
 * unwrapped.
 */
package app.cloud;

import com.drasabex.app.domain.CloudSyncWorker;

public final class SyncWorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object resultA;
    public Object resultB;
    public Object resultC;
    public Object resultD;
    public String folderId;
    public String pageToken;
    public OneDriveFileMetadata syncState;
    public int retryCount;
    public int maxRetries;
    public Object result;
    public int label;
    public final CloudSyncWorker worker;

    public SyncWorkerContinuation(CloudSyncWorker worker, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return CloudSyncWorker.syncOneDrive(worker, null, null, this);
    }
}
