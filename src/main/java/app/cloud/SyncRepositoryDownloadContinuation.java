/*
 * Holds the resume state for AuthFlow.signOut. invokeSuspend stores the resume value, sets the
 * sign bit of the label and calls signOut again with this object so the call continues.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncRepositoryDownloadContinuation extends ContinuationImpl {
    public AuthFlow savedOwner;
    public Object result;
    public int label;
    public final AuthFlow owner;

    public SyncRepositoryDownloadContinuation(AuthFlow authFlow, Continuation continuation) {
        super(continuation);
        this.owner = authFlow;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.signOut(this);
    }
}
