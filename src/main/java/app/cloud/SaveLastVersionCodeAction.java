package app.cloud;

import a5.Unit;

import e5.Continuation;

import g5.SuspendLambda;

import n5.Function2;

import x5.CoroutineScope;

/**
 * Records the app version code last seen.
 */
public final class SaveLastVersionCodeAction extends SuspendLambda implements Function2 {
   public final PreferencesManager manager;
   public final int versionCode;

   public SaveLastVersionCodeAction(PreferencesManager manager, int versionCode, Continuation completion) {
      super(2, completion);
      this.manager = manager;
      this.versionCode = versionCode;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SaveLastVersionCodeAction(this.manager, this.versionCode, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SaveLastVersionCodeAction action = (SaveLastVersionCodeAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r3.a_2.R(result);
      // apply() updates memory at once and persists asynchronously, so a crash right after may
      // lose the write.
      this.manager.prefs.edit().putInt("last_version_code", this.versionCode).apply();
      return Unit.INSTANCE;
   }
}
