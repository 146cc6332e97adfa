/*
 * Holds resumption state for DropboxStorageProvider.getFolderInfo: on resume it stores the
 * incoming value, sets label's sign bit and calls getFolderInfo again with itself, returning the
 * suspension marker as is or the outcome wrapped in a Result.
 */
package app.cloud;

import a5.Result;
import e5.Continuation;
import f5.CoroutineSingletons;
import g5.ContinuationImpl;

public final class LoadContinuation2 extends ContinuationImpl {
    public int label;
    public Object result;
    public final DropboxStorageProvider this$0;

    public LoadContinuation2(DropboxStorageProvider dropboxStorageProvider, Continuation continuation) {
        super(continuation);
        this.this$0 = dropboxStorageProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object obj2 = this.this$0.getFolderInfo(null, this);
        return obj2 == CoroutineSingletons.COROUTINE_SUSPENDED ? obj2 : new Result(obj2);
    }
}
