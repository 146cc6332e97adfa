/*
 * Resume state for GitLabStorageProvider.fetchProjectByPath. The value is saved, the label's sign
 * bit is set, and the method is re-entered with this. A suspended marker is passed straight up;
 * any other result is wrapped in a5.i_2.
 */
package app.cloud;

public final class DownloadContinuation extends g5.c_2 {
    public int label;
    public Object result;
    public final GitLabStorageProvider owner;

    public DownloadContinuation(GitLabStorageProvider owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 1 << 31;
        Object r = owner.fetchProjectByPath(null, this);
        if (r == f5.a_2.COROUTINE_SUSPENDED) return r;
        return new a5.i_2(r);
    }
}
