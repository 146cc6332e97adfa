/*
 * Drops the saved GitHub sign-in by removing the four github_ keys from the owner's
 * SharedPreferences; unlike the Dropbox variant there is no expiry key to clear.
 */
package app.cloud;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ClearGithubCredentialsAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final GitHubTokenStore owner;

   public ClearGithubCredentialsAction(GitHubTokenStore owner, Continuation completion) {
      super(2, completion);
      this.owner = owner;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ClearGithubCredentialsAction(this.owner, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ClearGithubCredentialsAction action = (ClearGithubCredentialsAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      // All removals share one editor and one apply, so readers see the keys disappear together
      // rather than one at a time.
      this.owner.prefs.edit().remove("github_access_token").remove("github_refresh_token").remove("github_token_timestamp").remove("github_username").apply();
      return Unit.INSTANCE;
   }
}
