/*
 * Keeps the resume state for OneDriveStorageProvider.getFileSize. invokeSuspend records the
 * incoming result, sets the label's sign bit and reenters getFileSize with this continuation. It
 * boxes a direct answer in Result and leaves the suspension marker unwrapped.
 */
package app.cloud;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final OneDriveStorageProvider owner;

    public StoreContinuation(OneDriveStorageProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object m = owner.getFileSize(null, this);
        return m == CoroutineSingletons.COROUTINE_SUSPENDED ? m : new Result(m);
    }
}
