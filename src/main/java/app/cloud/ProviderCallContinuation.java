/*
 * Resume state for DocumentStorageProvider.getThumbnail. It saves the resumed value, sets the
 * label's sign bit and re-enters the method with itself. A suspended marker is returned as is;
 * other results are wrapped.
 */
package app.cloud;

public final class ProviderCallContinuation extends g5.c_2 {
    public int label;
    public Object result;
    public final DocumentStorageProvider owner;

    public ProviderCallContinuation(DocumentStorageProvider owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 1 << 31;
        Object r = owner.getThumbnail(null, this);
        if (r == f5.a_2.COROUTINE_SUSPENDED) return r;
        return new a5.i_2(r);
    }
}
