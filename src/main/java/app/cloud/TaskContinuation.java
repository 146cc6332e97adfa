/*
 * Continuation for GitHubRepository.fetchRepositories: invokeSuspend re-enters it with a null
 * argument and this object, passes COROUTINE_SUSPENDED straight through and boxes any finished
 * value into a Result.
 */
package app.cloud;

import a5.Result;

import e5.Continuation;

import f5.CoroutineSingletons;

import g5.ContinuationImpl;

public final class TaskContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final GitHubRepository owner;

   public TaskContinuation(GitHubRepository owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= -2147483648;
      Object value = this.owner.fetchRepositories(null, this);
      return value == CoroutineSingletons.COROUTINE_SUSPENDED ? value : new Result(value);
   }
}
