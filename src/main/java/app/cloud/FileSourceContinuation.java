/*
 * Keeps the resume state for DocumentStorageProvider.writeFile. invokeSuspend stores the incoming
 * result, sets the label's sign bit to mark a resume and reenters writeFile. It boxes any direct
 * answer in Result, while the suspension marker passes through unchanged.
 */
package app.cloud;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileSourceContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DocumentStorageProvider owner;

    public FileSourceContinuation(DocumentStorageProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object m = owner.writeFile(null, null, this);
        return m == CoroutineSingletons.COROUTINE_SUSPENDED ? m : new Result(m);
    }
}
