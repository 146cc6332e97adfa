package app.ui.tasks;

/**
 * Saved state for the suspending getFolderSize; the fields hold its locals across
 * suspensions.
 */
public final class LoaderContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public java.util.Iterator L$0;
    public app.cloud.CloudProvider2 L$1;
    public FileBrowserViewModel L$2;
    public long L$3;
    public java.lang.Object result;
    public int label;
    public final FileBrowserViewModel this$0;

    public LoaderContinuation(FileBrowserViewModel fileBrowserViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.this$0 = fileBrowserViewModel;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        this.result = obj;
        // Setting the sign bit tells getFolderSize it is being resumed with this object
        // rather than called anew.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getFolderSize(null, null, this);
    }
}
