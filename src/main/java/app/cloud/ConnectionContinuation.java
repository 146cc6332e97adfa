/*
 * Continuation used by DropboxHttpClient.applyAuthHeader; connection and label carry its progress
 * across a suspension, and invokeSuspend re-enters applyAuthHeader with a null argument and this
 * object.
 */
package app.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds state for a suspended applyAuthHeader call and resumes it.
 */
public final class ConnectionContinuation extends ContinuationImpl {
   public HttpURLConnection connection;
   public Object result;
   public int label;
   public final DropboxHttpClient owner;

   public ConnectionContinuation(DropboxHttpClient owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit of label, which marks this continuation as one being resumed.
      this.label |= -2147483648;
      return this.owner.applyAuthHeader(null, this);
   }
}
