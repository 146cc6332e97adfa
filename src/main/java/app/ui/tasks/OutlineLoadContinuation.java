/*
 * Saves the locals of the document view model's suspending loadDocument across suspension points,
 * and hands control back to loadDocument when the awaited result arrives.
 */
package app.ui.tasks;

import com.drasabex.app.data.TableOfContents;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OutlineLoadContinuation extends ContinuationImpl {
    public Object cache;
    public String name;
    public final DocumentViewModel owner;
    public Object pendingResult;
    public Object result;
    public Object source;
    public TableOfContents toc;
    public DocumentViewModel viewModel;
    public int label;
    public boolean isCached;

    public OutlineLoadContinuation(DocumentViewModel documentViewModel, Continuation continuation) {
        super(continuation);
        this.owner = documentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit in label tells loadDocument that this object is an existing frame being
        // resumed. It continues from the saved state with the result stored just above.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadDocument(null, null, false, this);
    }
}
