/*
 * Stores the last browsed directory for one storage provider under its own preference key, then
 * asks the manager to refresh its preferences. The provider name picks the key, and the Uri is
 * saved as its string form.
 */
package app.cloud;

import android.content.SharedPreferences;
import android.net.Uri;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SaveDirectoryForProviderAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String provider;
   public final PreferencesManager manager;
   public final Uri directory;

   public SaveDirectoryForProviderAction(Uri directory, PreferencesManager manager, String provider, Continuation completion) {
      super(2, completion);
      this.provider = provider;
      this.manager = manager;
      this.directory = directory;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new SaveDirectoryForProviderAction(this.directory, this.manager, this.provider, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      SaveDirectoryForProviderAction action = (SaveDirectoryForProviderAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      String provider = this.provider;
      String key = "last_directory_local";
      // The case constants are the String hashCode values of the names, each confirmed by equals.
      // Matching is case sensitive: "dropbox", an unknown name or LOCAL all keep
      // last_directory_local. provider must not be null.
      switch(provider.hashCode()) {
      case -1651261348:
         if (provider.equals("DROPBOX")) {
            key = "last_directory_dropbox";
         }
         break;
      case -1505367324:
         if (provider.equals("ONEDRIVE")) {
            key = "last_directory_onedrive";
         }
         break;
      case 72607563:
         provider.equals("LOCAL");
         break;
      case 2102661091:
         if (provider.equals("GITHUB")) {
            key = "last_directory_github";
         }
         break;
      case 2102664315:
         if (provider.equals("GITLAB")) {
            key = "last_directory_gitlab";
         }
         break;
      default:
         break;
      }

      PreferencesManager manager = this.manager;
      SharedPreferences.Editor editor = manager.getPrefs().edit();
      Uri directory = this.directory;
      // A null directory passes null to putString, which SharedPreferences treats as removing the
      // key.
      editor.putString(key, directory != null ? directory.toString() : null).apply();
      // apply has already updated the in-memory preferences, so the refresh sees the new value
      // even before the disk write ends.
      manager.refreshPreferences();
      return Unit.INSTANCE;
   }
}
