/*
 * Lists the keys held in the on-disk cache: it keeps files in cacheDir with a gz extension, strips
 * that extension and URL-decodes the rest. The result follows listFiles order, or is an empty list
 * when the directory cannot be listed.
 */
package app.cloud;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import kotlin.Unit;

import kotlin.collections.EmptyList;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ListCachedFilesAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final CloudCache cache;

   public ListCachedFilesAction(CloudCache cache, Continuation completion) {
      super(2, completion);
      this.cache = cache;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ListCachedFilesAction(this.cache, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Unlike the clearing actions, invoke returns what invokeSuspend computes, here the key
      // list.
      return ((ListCachedFilesAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      File[] files = this.cache.cacheDir.listFiles();
      Object keys;
      if (files != null) {
         ArrayList cacheFiles = new ArrayList<>();
         for (File file : files) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(file);
            // getExtension takes the text after the last dot, so "a.gz" qualifies but "a.gz.tmp"
            // does not; entries held only in memory never appear.
            if (kotlin.jvm.internal.Intrinsics.areEqual(kotlin.io.FilesKt.getExtension(file), "gz")) {
               cacheFiles.add(file);
            }
         }

         ArrayList decodedKeys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(cacheFiles, 10));
         keys = decodedKeys;
         for (File file : (ArrayList<File>) cacheFiles) {
            kotlin.jvm.internal.Intrinsics.checkNotNull(file);
            String name = file.getName();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            // The key is the part before the last dot: the ".gz" that CacheWriteAction appends.
            String key = kotlin.text.StringsKt.substringBeforeLast(name, ".", name);

            try {
               // Example: "notes%2Fa.md.gz" becomes "notes%2Fa.md" and then "notes/a.md"; a "+"
               // decodes to a space, and a bad escape such as "%zz" throws and is caught below.
               String decoded = URLDecoder.decode(key, "UTF-8");
               kotlin.jvm.internal.Intrinsics.checkNotNull(decoded);
               key = decoded;
            } catch (Exception e) {
               // Keep the undecoded name.
            }

            decodedKeys.add(key);
         }
      } else {
         keys = EmptyList.INSTANCE;
      }

      return keys;
   }
}
