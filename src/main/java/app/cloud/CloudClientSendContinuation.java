package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume state for GitHubRepository.listRepoContents; it keeps the receiver and two string arguments across
 * suspension.
 */
public final class CloudClientSendContinuation extends ContinuationImpl {
    public GitHubRepository savedOwner;
    public String savedFirstString;
    public String savedSecondString;
    public Object result;
    public int label;
    public final GitHubRepository owner;

    public CloudClientSendContinuation(GitHubRepository gitHubRepository, Continuation continuation) {
        super(continuation);
        this.owner = gitHubRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        // The null arguments are ignored on resume because listRepoContents restores them from the saved
        // fields.
        return this.owner.listRepoContents(null, null, null, this);
    }
}
