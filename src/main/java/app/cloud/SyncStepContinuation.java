package app.cloud;

public final class SyncStepContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int attempt;
    public int step;
    public Exception error;
    public long startTime;
    public long deadline;
    public double ratio;
    public int stateFlags;
    public kotlin.jvm.functions.Function1 callback;
    public Object result;
    public final DropboxFolderLoader owner;

    public SyncStepContinuation(DropboxFolderLoader owner, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumption so retryWithBackoff reads its saved state instead
        // of starting anew.
        this.stateFlags |= 1 << 31;
        // The zero and null arguments are placeholders; the continuation carries the real state on
        // resume.
        return owner.retryWithBackoff(0, 0, 0, 0, null, this);
    }
}
