package app.cloud;

public final class SyncStepContinuation extends g5.c_2 {
    public int attempt;
    public int step;
    public Exception error;
    public long startTime;
    public long deadline;
    public double ratio;
    public int stateFlags;
    public n5.l_2 callback;
    public Object result;
    public final DropboxFolderLoader owner;

    public SyncStepContinuation(DropboxFolderLoader owner, e5.e_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this as a resumption so runStep reads its saved state instead
        // of starting anew.
        this.stateFlags |= 1 << 31;
        // The zero and null arguments are placeholders; the continuation carries the real state on
        // resume.
        return owner.runStep(0, 0, 0, 0, null, this);
    }
}
