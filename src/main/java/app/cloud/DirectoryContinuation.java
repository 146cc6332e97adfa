/*
 * Resumption object for GitLabStorageProvider.listDirectory. invokeSuspend stores the incoming
 * result, sets label's top bit and calls listDirectory(null, this). It returns COROUTINE_SUSPENDED
 * as is and wraps any other value.
 */
package app.cloud;

public final class DirectoryContinuation extends g5.c_2 {
    public Object result;
    public int label;
    public final GitLabStorageProvider owner;

    public DirectoryContinuation(GitLabStorageProvider owner, e5.e_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        Object value = owner.listDirectory(null, this);
        if (value == f5.a_2.COROUTINE_SUSPENDED) {
            return value;
        }
        return new a5.i_2(value);
    }
}
