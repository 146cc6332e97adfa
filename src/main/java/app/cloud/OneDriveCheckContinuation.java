/*
 * Resume state for StarController.refreshStarred, holding the controller, a saved controller, the
 * result and the label. Resuming flags the label and calls refreshStarred again with this object
 * so it continues where it stopped.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OneDriveCheckContinuation extends ContinuationImpl {
    public StarController savedController;
    public Object result;
    public int label;
    public final StarController controller;

    public OneDriveCheckContinuation(StarController starController, Continuation continuation) {
        super(continuation);
        this.controller = starController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.controller.refreshStarred(this);
    }
}
