package app.cloud;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for AuthFlow.getAccessToken that holds its state between suspensions.
 */
public final class ScanContinuation extends ContinuationImpl {
    public AuthFlow L$0;
    public Object result;
    public int label;
    public final AuthFlow this$0;

    public ScanContinuation(AuthFlow onedriveAppAuthSyncer0, Continuation continuation0) {
        super(continuation0);
        this.this$0 = onedriveAppAuthSyncer0;
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        this.result = object0;
        // The sign bit tells getAccessToken this is a resumption of an existing call.
        this.label |= 0x80000000;
        return this.this$0.getAccessToken(this);
    }
}
