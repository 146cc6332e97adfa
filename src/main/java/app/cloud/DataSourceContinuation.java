package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of getViewMode. The source field keeps the repository across a
 * suspension.
 */
public final class DataSourceContinuation extends ContinuationImpl {
    public ViewModeRepository source;
    public Object result;
    public int label;
    public final ViewModeRepository owner;

    public DataSourceContinuation(ViewModeRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the resume flag that getViewMode checks before creating a new continuation.
        this.label |= Integer.MIN_VALUE;
        return owner.getViewMode(this);
    }
}
