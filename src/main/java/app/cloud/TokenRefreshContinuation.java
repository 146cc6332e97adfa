package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for GitHubRepository.refreshAccessToken. It keeps the repository across a suspension.
 */
public final class TokenRefreshContinuation extends ContinuationImpl {
    public GitHubRepository savedRepository;
    public Object result;
    public int label;
    public final GitHubRepository repository;

    public TokenRefreshContinuation(GitHubRepository gitHubRepository, Continuation continuation) {
        super(continuation);
        this.repository = gitHubRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags a resume so that refreshAccessToken continues from the stored label.
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshAccessToken(this);
    }
}
