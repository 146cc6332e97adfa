/*
 * Holds the resume state for OneDriveDownloader2.applyAccessToken. The connection is kept in
 * savedConnection across a suspension, and invokeSuspend re-enters applyAccessToken with a null
 * argument plus this object, whose flagged label marks it as a resumed call.
 */
package app.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HttpExecuteContinuation extends ContinuationImpl {
    /**
     * The connection in use when the call suspended.
     */
    public HttpURLConnection savedConnection;
    public Object result;
    public int label;
    public final OneDriveDownloader2 owner;

    public HttpExecuteContinuation(OneDriveDownloader2 oneDriveDownloader2, Continuation continuation) {
        super(continuation);
        this.owner = oneDriveDownloader2;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks the call as resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.applyAccessToken(null, this);
    }
}
