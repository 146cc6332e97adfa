/*
 * Records the last opened directory under the single last_directory key, separate from the
 * per-provider keys, then asks the manager to refresh its preferences.
 */
package app.cloud;

import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SaveLastDirectoryAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PreferencesManager manager;
   public final Uri directory;

   public SaveLastDirectoryAction(PreferencesManager manager, Uri directory, Continuation completion) {
      super(2, completion);
      this.manager = manager;
      this.directory = directory;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SaveLastDirectoryAction(this.manager, this.directory, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // invoke runs the body at once and returns Unit, so callers get no result back.
      SaveLastDirectoryAction action = (SaveLastDirectoryAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      PreferencesManager manager = this.manager;
      SharedPreferences.Editor editor = manager.getPrefs().edit();
      Uri directory = this.directory;
      // A null Uri stores null, which removes last_directory; a non-null one is kept as its
      // toString form.
      editor.putString("last_directory", directory != null ? directory.toString() : null).apply();
      manager.refreshPreferences();
      return Unit.INSTANCE;
   }
}
