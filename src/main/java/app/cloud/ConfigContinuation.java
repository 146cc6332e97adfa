/*
 * Resumes OneDriveStorageProvider.deleteFile after it suspends: invokeSuspend stores the outcome,
 * sets the label's sign bit to flag a resumption and re-enters deleteFile with this object as its
 * continuation.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConfigContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final OneDriveStorageProvider loader;

    public ConfigContinuation(OneDriveStorageProvider refreshTokenStore0, Continuation continuation0) {
        super(continuation0);
        this.loader = refreshTokenStore0;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        this.label |= 0x80000000;
        Object object1 = this.loader.deleteFile(null, this);
        // The suspension marker passes through unchanged; a finished result is wrapped in a5.i_2.
        return object1 == CoroutineSingletons.COROUTINE_SUSPENDED ? object1 : new a5.i_2(object1);
    }
}
