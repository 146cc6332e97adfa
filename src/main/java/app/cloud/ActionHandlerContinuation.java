package app.cloud;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume state for OneDriveStorageProvider.refreshAccessToken.
 */
public final class ActionHandlerContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final OneDriveStorageProvider owner;

    public ActionHandlerContinuation(OneDriveStorageProvider oneDriveStorageProvider, Continuation continuation) {
        super(continuation);
        this.owner = oneDriveStorageProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.refreshAccessToken(this);
        // The suspended marker must pass through unwrapped so the caller also suspends.
        if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return outcome;
        }
        // A finished value goes to the caller as it is.
        return outcome;
    }
}
