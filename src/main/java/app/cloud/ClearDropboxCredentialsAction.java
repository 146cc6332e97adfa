package app.cloud;

import a5.Unit;

import e5.Continuation;

import g5.SuspendLambda;

import n5.Function2;

import x5.CoroutineScope;

/**
 * Removes all stored Dropbox tokens, expiry data and the account id.
 */
public final class ClearDropboxCredentialsAction extends SuspendLambda implements Function2 {
   public final DropboxTokenStore owner;

   public ClearDropboxCredentialsAction(DropboxTokenStore owner, Continuation completion) {
      super(2, completion);
      this.owner = owner;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ClearDropboxCredentialsAction(this.owner, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ClearDropboxCredentialsAction action = (ClearDropboxCredentialsAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r3.a_2.R(result);
      // All keys are removed in one apply(), so none is left behind alone in memory.
      this.owner.prefs.edit().remove("dropbox_access_token").remove("dropbox_refresh_token").remove("dropbox_token_timestamp").remove("dropbox_expires_in").remove("dropbox_account_id").apply();
      return Unit.INSTANCE;
   }
}
