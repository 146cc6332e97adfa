/*
 * Stores the given version code under last_version_code in the manager's SharedPreferences.
 */
package app.cloud;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SaveLastVersionCodeAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PreferencesManager manager;
   /**
    * Written as given, with no comparison against the stored value, so a lower code replaces a
    * higher one.
    */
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
      kotlin.ResultKt.throwOnFailure(result);
      // Unlike the directory actions, this write is not followed by refreshPreferences; apply
      // updates memory at once, persists in the background and overwrites any earlier value.
      this.manager.getPrefs().edit().putInt("last_version_code", this.versionCode).apply();
      return Unit.INSTANCE;
   }
}
