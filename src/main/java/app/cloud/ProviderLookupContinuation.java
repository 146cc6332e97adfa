/*
 * Continuation object that StarController.getAccessToken resumes through. It keeps the label, the
 * last resumed value and a provider slot that this class never sets. invokeSuspend returns
 * whatever getAccessToken yields, including a suspended marker.
 */
package app.cloud;

public final class ProviderLookupContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public StarController provider;
    public final StarController owner;

    public ProviderLookupContinuation(StarController owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks resumption so getAccessToken continues from its stored label.
        this.label |= 1 << 31;
        return owner.getAccessToken(this);
    }
}
