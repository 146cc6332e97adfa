/*
 * Resume state for DocumentStorageProvider.getFileSize. It flags the label and re-enters
 * getFileSize with a null first argument and this object; the suspended marker is returned as is
 * and any other value is wrapped in a Result.
 */
package app.cloud;

import continuations.Continuation;
import core.Result;
import coroutines.ContinuationImpl;
import intrinsics.CoroutineSingletons;

public final class StorageAccessContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DocumentStorageProvider provider;

    public StorageAccessContinuation(DocumentStorageProvider documentStorageProvider, Continuation continuation) {
        super(continuation);
        this.provider = documentStorageProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object length = this.provider.getFileSize(null, this);
        if (length == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return length;
        }
        return new Result(length);
    }
}
