/*
 * Continuation for OneDriveStorageProvider.listFolder: invokeSuspend re-enters listFolder with a
 * null argument and this object, passes COROUTINE_SUSPENDED straight through and wraps any
 * finished value in a Result.
 */
package app.cloud;

import a5.Result;

import e5.Continuation;

import f5.CoroutineSingletons;

import g5.ContinuationImpl;

public final class OwnerContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final OneDriveStorageProvider owner;

   public OwnerContinuation(OneDriveStorageProvider owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= -2147483648;
      Object value = this.owner.listFolder(null, this);
      return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new Result(value);
   }
}
