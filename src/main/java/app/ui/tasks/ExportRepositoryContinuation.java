package app.ui.tasks;

/**
 * Holds the state of the suspended refreshSession call between resumptions.
 */
public final class ExportRepositoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FileBrowserViewModel L$0;
    public FileBrowserViewModel L$1;
    public Object result;
    public int label;
    public final FileBrowserViewModel repository;

    public ExportRepositoryContinuation(FileBrowserViewModel repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label tells refreshSession that this call is a resumption and
        // not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.repository.refreshSession(this);
    }
}
