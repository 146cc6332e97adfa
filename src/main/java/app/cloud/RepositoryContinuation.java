/*
 * Resumption object for DocumentStorageProvider.listFolder. invokeSuspend keeps the incoming
 * result, sets label's top bit and calls listFolder(null, this). It returns COROUTINE_SUSPENDED as
 * is and wraps any other value.
 */
package app.cloud;

public final class RepositoryContinuation extends g5.c_2 {
    public Object result;
    public int label;
    public final DocumentStorageProvider repository;

    public RepositoryContinuation(DocumentStorageProvider repository, e5.e_2 completion) {
        super(completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        Object value = repository.listFolder(null, this);
        if (value == f5.a_2.COROUTINE_SUSPENDED) {
            return value;
        }
        return new a5.i_2(value);
    }
}
