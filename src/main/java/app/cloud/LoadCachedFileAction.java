/*
 * Looks up one cached file by key: the in-memory LRU first, then the gzip file on disk named from
 * the encoded key. A disk hit is decompressed, stored in the LRU for next time and returned; a
 * miss or an unreadable file returns null. Each lookup logs one hit or miss.
 */
package app.cloud;

import android.util.LruCache;

import app.notify.AppLogger;

import java.io.File;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LoadCachedFileAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CloudCache cache;
   public final String key;

   public LoadCachedFileAction(CloudCache cache, String key, Continuation completion) {
      super(2, completion);
      this.cache = cache;
      this.key = key;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadCachedFileAction(this.cache, this.key, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadCachedFileAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      CloudCache cache = this.cache;
      LruCache memory = cache.memory;
      String key = this.key;
      CachedFile cached = (CachedFile)memory.get(key);
      if (cached != null) {
         AppLogger.logCacheHit(true);
         return cached;
      }

      // The disk name is encodeFileName(key) plus ".gz", the same naming that
      // ListCachedFilesAction strips back off.
      File file = new File(cache.cacheDir, CloudCache.encodeFileName(cache, key).concat(".gz"));
      CachedFile loaded = null;
      if (file.exists()) {
         try {
            String content = CloudCache.readGzip(cache, file);
            // The size recorded is file.length(), the compressed size on disk, not the length of
            // the decompressed text.
            CachedFile entry = new CachedFile(file.lastModified(), file.length(), this.key, content);
            cache.memory.put(key, entry);
            AppLogger.logCacheHit(true);
            loaded = entry;
         } catch (Exception e) {
            // A corrupt cache file is removed and treated as a miss.
            file.delete();
            AppLogger.logCacheHit(false);
         }
      } else {
         AppLogger.logCacheHit(false);
      }

      return loaded;
   }
}
