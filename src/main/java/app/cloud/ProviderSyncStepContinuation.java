/*
 * Resume state for StarController.buildOpenIntent. It stores the resumed value, sets the label's
 * sign bit and re-enters buildOpenIntent with itself, returning that call's value unchanged.
 */
package app.cloud;

public final class ProviderSyncStepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public final StarController owner;

    public ProviderSyncStepContinuation(StarController owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 1 << 31;
        return owner.buildOpenIntent(this);
    }
}
