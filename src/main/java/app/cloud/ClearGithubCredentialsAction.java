package app.cloud;

import a5.Unit;

import e5.Continuation;

import g5.SuspendLambda;

import n5.Function2;

import x5.CoroutineScope;

/**
 * Removes all stored GitHub credentials and the username in one editor.
 */
public final class ClearGithubCredentialsAction extends SuspendLambda implements Function2 {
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
      r3.a_2.R(result);
      // Removals share one apply(), so they land together in memory; apply writes to disk
      // asynchronously.
      this.owner.prefs.edit().remove("github_access_token").remove("github_refresh_token").remove("github_token_timestamp").remove("github_username").apply();
      return Unit.INSTANCE;
   }
}
