/*
 * Holds resumption state for OneDriveStorageProvider.openStream: on resume it stores the incoming
 * value, sets the sign bit of label and re-enters openStream with itself, returning the suspension
 * marker as is and wrapping any other outcome in a Result.
 */
package app.cloud;

import a5.Result;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.ContinuationImpl;

public final class FetchContinuation2 extends ContinuationImpl {
    public int label;
    public Object result;
    public final OneDriveStorageProvider this$0;

    public FetchContinuation2(OneDriveStorageProvider oneDriveStorageProvider, Continuation continuation) {
        super(continuation);
        this.this$0 = oneDriveStorageProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object obj2 = this.this$0.openStream(null, this);
        return obj2 == CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : new Result(obj2);
    }
}
