package app.cloud;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds state for a suspended listTree call; store and key are saved across suspension.
 */
public final class RepoContinuation extends ContinuationImpl {
   public GitLabStorageProvider store;
   public String key;
   public Object result;
   public int label;
   public final GitLabStorageProvider owner;

   public RepoContinuation(GitLabStorageProvider owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit tells the callee to resume from this frame.
      this.label |= -2147483648;
      return this.owner.listTree(null, null, this);
   }
}
