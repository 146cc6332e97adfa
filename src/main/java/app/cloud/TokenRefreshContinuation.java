package app.cloud;

import continuations.Continuation;
import coroutines.ContinuationImpl;

/**
 * Continuation for GitHubRepository.refreshToken. It keeps the repository across a suspension.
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
        // Flags a resume so that refreshToken continues from the stored label.
        this.label |= Integer.MIN_VALUE;
        return GitHubRepository.refreshToken(this.repository, this);
    }
}
