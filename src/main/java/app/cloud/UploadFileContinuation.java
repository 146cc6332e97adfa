/*
 * Resume state for GitLabStorageProvider.fetchFileContent. Resuming flags the label and re-enters
 * fetchFileContent with two null arguments and this object; the suspended marker passes through,
 * and any other value is wrapped in a Result so callers see a finished outcome.
 */
package app.cloud;

import continuations.Continuation;
import core.Result;
import coroutines.ContinuationImpl;
import intrinsics.CoroutineSingletons;

public final class UploadFileContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GitLabStorageProvider manager;

    public UploadFileContinuation(GitLabStorageProvider gitLabStorageProvider, Continuation continuation) {
        super(continuation);
        this.manager = gitLabStorageProvider;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object objFetchFileContent = this.manager.fetchFileContent(null, null, this);
        if (objFetchFileContent == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return objFetchFileContent;
        }
        return new Result(objFetchFileContent);
    }
}
