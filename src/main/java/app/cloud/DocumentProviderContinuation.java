/*
 * Resume state for DropboxStorageProvider.openStream. On resume it flags the label and re-enters
 * openStream with a null first argument and this object.
 */
package app.cloud;

import continuations.Continuation;
import core.Result;
import coroutines.ContinuationImpl;
import intrinsics.CoroutineSingletons;

public final class DocumentProviderContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final DropboxStorageProvider provider;

    public DocumentProviderContinuation(DropboxStorageProvider dropboxStorageProvider, Continuation continuation) {
        super(continuation);
        this.provider = dropboxStorageProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objOpenStream = this.provider.openStream(null, this);
        // The suspended marker goes back unchanged; any finished value is wrapped in a Result.
        if (objOpenStream == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return objOpenStream;
        }
        return new Result(objOpenStream);
    }
}
