/*
 * Continuation for GitHubRepository.listRepos. It holds the label, the resumed value and a
 * provider slot that is left unset here. invokeSuspend hands back listRepos' return value
 * unchanged, whether a result or a suspended marker.
 */
package app.cloud;

public final class ProviderSyncContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public Object result;
    public GitHubRepository provider;
    public final GitHubRepository owner;

    public ProviderSyncContinuation(GitHubRepository owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks resumption for listRepos.
        this.label |= 1 << 31;
        return owner.listRepos(this);
    }
}
