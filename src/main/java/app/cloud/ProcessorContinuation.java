/*
 * Keeps the resume state for DropboxStorageProvider.deleteFile. invokeSuspend saves the result,
 * sets the label's sign bit to signal a resume and calls deleteFile again with this continuation.
 * It wraps a direct value in Result and passes the suspension marker through.
 */
package app.cloud;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessorContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DropboxStorageProvider owner;

    public ProcessorContinuation(DropboxStorageProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object m = owner.deleteFile(null, this);
        return m == CoroutineSingletons.COROUTINE_SUSPENDED ? m : new Result(m);
    }
}
