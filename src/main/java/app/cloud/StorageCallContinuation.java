package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation used when PreferencesManager.isStarred suspends. It keeps the saved string, the result
 * and the resume label.
 */
public final class StorageCallContinuation extends ContinuationImpl {
    public String savedString;
    public Object result;
    public int label;
    public final PreferencesManager preferencesManager;

    public StorageCallContinuation(PreferencesManager preferencesManager, Continuation continuation) {
        super(continuation);
        this.preferencesManager = preferencesManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumed call, so isStarred reuses this continuation
        // instead of wrapping it again.
        this.label |= Integer.MIN_VALUE;
        return this.preferencesManager.isStarred(null, this);
    }
}
