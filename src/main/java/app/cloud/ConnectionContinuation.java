package app.cloud;

import java.io.IOException;
import java.net.HttpURLConnection;

import e5.Continuation;

import g5.ContinuationImpl;

/**
 * Holds state for a suspended openAuthenticatedConnection call and resumes it.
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
   public final Object invokeSuspend(Object result) throws IOException {
      this.result = result;
      // Setting the sign bit marks this frame as resuming rather than starting fresh.
      this.label |= -2147483648;
      return DropboxHttpClient.openAuthenticatedConnection(this.owner, null, this);
   }
}
