/*
 * Resume state for GitHubRepository.listFolder, with the state flag kept in step. The method is
 * re-entered with this; a suspended marker passes through and other results are wrapped.
 */
package app.cloud;

public final class RequestContinuation extends g5.c_2 {
    public int step;
    public Object result;
    public final GitHubRepository owner;

    public RequestContinuation(GitHubRepository owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.step |= 1 << 31;
        Object r = owner.listFolder(null, this);
        if (r == f5.a_2.COROUTINE_SUSPENDED) return r;
        return new a5.i_2(r);
    }
}
