package app.cloud;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of GitHubDevicePoller.run between resumes.
 */
public final class DevicePollContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final GitHubDevicePoller owner;

    public DevicePollContinuation(GitHubDevicePoller owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit so that run knows it is resuming this continuation and does not
        // start afresh.
        this.label |= Integer.MIN_VALUE;
        Object m = owner.run(this);
        // A direct result, like the suspension marker, is passed through
        // unchanged.
        return m;
    }
}
