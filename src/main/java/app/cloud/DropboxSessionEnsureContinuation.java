/*
 * Holds the resume state for CloudSession.ensureSession. When that call suspends, its label and
 * result live here, and invokeSuspend re-enters ensureSession with this object so the call can
 * continue from where it stopped.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DropboxSessionEnsureContinuation extends ContinuationImpl {
    /**
     * Keeps the session across a suspension point.
     */
    public CloudSession savedOwner;
    public Object result;
    public int label;
    public final CloudSession owner;

    public DropboxSessionEnsureContinuation(CloudSession cloudSession, Continuation continuation) {
        super(continuation);
        this.owner = cloudSession;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return CloudSession.ensureSession(this.owner, this);
    }
}
