/*
 * Resume state for GitLabStorageProvider.deleteFile. The resumed value goes in content and the
 * sign bit of offset flags the resume. A suspended marker from the re-entered call passes through;
 * other results are wrapped.
 */
package app.cloud;

public final class FetchContinuation extends g5.c_2 {
    public Object content;
    public int offset;
    public final GitLabStorageProvider owner;

    public FetchContinuation(GitLabStorageProvider owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.content = result;
        this.offset |= 1 << 31;
        Object r = owner.deleteFile(null, this);
        if (r == f5.a_2.COROUTINE_SUSPENDED) return r;
        return new a5.i_2(r);
    }
}
