package app.cloud;

public final class ProviderLookupContinuation extends g5.c_2 {
    public int label;
    public Object result;
    public StarController provider;
    public final StarController owner;

    public ProviderLookupContinuation(StarController owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks resumption so toggleStar continues from its stored label.
        this.label |= 1 << 31;
        return owner.toggleStar(this);
    }
}
