/*
 * Resumes FileBrowserViewModel.searchRecursively: invokeSuspend stores the incoming result, marks
 * label, and calls that method again with this object as its continuation and with null or 0 for
 * every other argument.
 */
package app.ui.tasks;

import java.util.Iterator;
import java.util.List;

public final class BatchProcessContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public FileBrowserViewModel L$0;
    public String L$1;
    public List L$2;
    public app.cloud.CloudProvider2 L$3;
    public Iterator L$4;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final FileBrowserViewModel repository;

    public BatchProcessContinuation(FileBrowserViewModel fileBrowserViewModel, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = fileBrowserViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing with Integer.MIN_VALUE sets only the sign bit and leaves the low bits intact, so
        // a label of 2 becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return this.repository.searchRecursively(null, null, null, null, 0, 0, this);
    }
}
