package app.cloud;

import a5.Unit;

import e5.Continuation;

import g5.SuspendLambda;

import n5.Function2;

import x5.CoroutineScope;

/**
 * Returns whether scroll positions are saved automatically.
 */
public final class LoadAutoSaveScrollAction extends SuspendLambda implements Function2 {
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
      r3.a_2.R(result);
      // Defaults to true when the preference was never written.
      return this.manager.prefs.getBoolean("auto_save_scroll", true);
   }
}
