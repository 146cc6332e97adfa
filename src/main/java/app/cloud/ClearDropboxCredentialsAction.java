/*
 * Signs out of Dropbox on the device by removing the five stored Dropbox credential keys from the
 * owner's SharedPreferences; other preferences are left alone.
 */
package app.cloud;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ClearDropboxCredentialsAction extends SuspendLambda implements Function2<Object, Object, Object> {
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
      kotlin.ResultKt.throwOnFailure(result);
      // One editor removes all keys together; apply updates the in-memory preferences at once and
      // writes to disk in the background, so a later read already sees them gone.
      this.owner.prefs.edit().remove("dropbox_access_token").remove("dropbox_refresh_token").remove("dropbox_token_timestamp").remove("dropbox_expires_in").remove("dropbox_account_id").apply();
      return Unit.INSTANCE;
   }
}
