/*
 * Holds the suspended state of StarController.clearStarred: the controller, a saved controller,
 * the last result and the resume label. Resuming stores the result, flags the label and calls
 * clearStarred again with this object.
 */
package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CloudSyncActionContinuation extends ContinuationImpl {
    public StarController savedController;
    public Object result;
    public int label;
    public final StarController controller;

    public CloudSyncActionContinuation(StarController starController, Continuation continuation) {
        super(continuation);
        this.controller = starController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.controller.clearStarred(this);
    }
}
