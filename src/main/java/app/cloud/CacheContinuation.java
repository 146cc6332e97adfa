/*
 * Resumption object for DropboxStorageProvider.listFolder. invokeSuspend stores the incoming
 * result, sets label's top bit and calls listFolder(null, this). It returns COROUTINE_SUSPENDED
 * unchanged and wraps any other value.
 */
package app.cloud;

public final class CacheContinuation extends g5.c_2 {
    public Object result;
    public int label;
    public final DropboxStorageProvider owner;

    public CacheContinuation(DropboxStorageProvider owner, e5.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        Object value = owner.listFolder(null, this);
        if (value == f5.a_2.COROUTINE_SUSPENDED) {
            return value;
        }
        return new a5.i_2(value);
    }
}
