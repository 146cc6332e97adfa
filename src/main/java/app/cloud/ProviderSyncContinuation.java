package app.cloud;

public final class ProviderSyncContinuation extends g5.c_2 {
    public int label;
    public Object result;
    public GitHubRepository provider;
    public final GitHubRepository owner;

    public ProviderSyncContinuation(GitHubRepository owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks resumption for syncProvider.
        this.label |= 1 << 31;
        return GitHubRepository.syncProvider(owner, this);
    }
}
