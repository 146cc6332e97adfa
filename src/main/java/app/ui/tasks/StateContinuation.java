/*
 * Continuation frame for DocumentViewModel.loadFileInfo: on resume it stores the result, sets the
 * top bit of label as Kotlin's resume marker, and re-enters loadFileInfo with itself.
 */
package app.ui.tasks;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final DocumentViewModel viewModel;

    public StateContinuation(DocumentViewModel documentViewModel, Continuation continuation) {
        super(continuation);
        this.viewModel = documentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.viewModel.loadFileInfo(this);
    }
}
