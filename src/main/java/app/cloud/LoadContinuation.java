package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for AuthFlow.createViewIntent.
 */
public final class LoadContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final AuthFlow this$0;

    public LoadContinuation(AuthFlow onedriveAppAuthSyncer0, Continuation continuation0) {
        super(continuation0);
        this.this$0 = onedriveAppAuthSyncer0;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // The sign bit marks a resumed call, so createViewIntent continues from its saved label.
        this.label |= 0x80000000;
        return this.this$0.createViewIntent(this);
    }
}
