/*
 * Empties the cloud file cache as a coroutine body: it deletes each entry directly inside
 * cacheDir, then evicts everything from the in-memory LRU so no copy outlives the disk wipe.
 */
package app.cloud;

import java.io.File;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ClearCacheAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CloudCache cache;

   public ClearCacheAction(CloudCache cache, Continuation completion) {
      super(2, completion);
      this.cache = cache;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ClearCacheAction(this.cache, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      ClearCacheAction action = (ClearCacheAction)this.create((CoroutineScope)scope, (Continuation)completion);
      action.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      CloudCache cache = this.cache;
      // listFiles returns null when cacheDir is missing or unreadable, and the loop is then
      // skipped; a failed File.delete, such as on a non-empty subdirectory, is ignored.
      File[] files = cache.cacheDir.listFiles();
      if (files != null) {
         for (File file : files) {
            file.delete();
         }
      }

      cache.memory.evictAll();
      return Unit.INSTANCE;
   }
}
