/*
 * Suspension frame for FileBrowserViewModel.loadRecentFiles, holding the resume label, the resumed
 * result and a saved view model reference.
 */
package app.ui.tasks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final FileBrowserViewModel owner;
    public FileBrowserViewModel viewModel;

    public ResumeContinuation(FileBrowserViewModel owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then re-enters loadRecentFiles with this same frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadRecentFiles(this);
    }
}
