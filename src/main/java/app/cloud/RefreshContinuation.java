/*
 * Resumes GitLabStorageProvider.refresh after a suspension: invokeSuspend saves the outcome, sets
 * the label's sign bit to mark a resumption and calls refresh again with this object as the
 * continuation.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GitLabStorageProvider refresher;

    public RefreshContinuation(GitLabStorageProvider refreshTokenStore0, Continuation continuation0) {
        super(continuation0);
        this.refresher = refreshTokenStore0;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        this.label |= 0x80000000;
        Object object1 = this.refresher.refresh(null, this);
        // The suspension marker is returned as is; a finished result is wrapped in a5.i_2.
        return object1 == CoroutineSingletons.COROUTINE_SUSPENDED ? object1 : new a5.i_2(object1);
    }
}
