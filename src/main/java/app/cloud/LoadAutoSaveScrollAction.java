/*
 * Reads the auto_save_scroll flag from the manager's SharedPreferences and returns it boxed as a
 * Boolean.
 */
package app.cloud;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoadAutoSaveScrollAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PreferencesManager manager;

   public LoadAutoSaveScrollAction(PreferencesManager manager, Continuation completion) {
      super(2, completion);
      this.manager = manager;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadAutoSaveScrollAction(this.manager, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadAutoSaveScrollAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      // Defaults to true when the key was never written; a value stored under this key with
      // another type makes getBoolean throw ClassCastException.
      return this.manager.getPrefs().getBoolean("auto_save_scroll", true);
   }
}
