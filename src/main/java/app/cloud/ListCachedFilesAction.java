package app.cloud;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import a5.Unit;

import b5.EmptyList;

import e5.Continuation;

import g5.SuspendLambda;

import n5.Function2;

import x5.CoroutineScope;

/**
 * Lists cache keys by decoding the names of ".gz" files in the cache directory.
 */
public final class ListCachedFilesAction extends SuspendLambda implements Function2 {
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
      return ((ListCachedFilesAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      r3.a_2.R(result);
      File[] files = this.cache.cacheDir.listFiles();
      Object keys;
      if (files != null) {
         ArrayList cacheFiles = new ArrayList<>();
         for (File file : files) {
            s3.b.g(file);
            // Only files whose extension is exactly "gz" count; other files are skipped.
            if (s3.b.c(b5.l_2.t0(file), "gz")) {
               cacheFiles.add(file);
            }
         }

         // The list is presized to the number of matching files.
         ArrayList decodedKeys = new ArrayList<>(b5.l_2.q0(cacheFiles));
         keys = decodedKeys;
         for (File file : (ArrayList<File>) cacheFiles) {
            s3.b.g(file);
            String name = file.getName();
            s3.b.i(name, "getName(...)");
            // The key is the part before the first dot, so a key containing an encoded dot stays
            // whole, but a raw dot would cut it short.
            String key = v5.m_2.h1(name, ".", name);

            try {
               String decoded = URLDecoder.decode(key, "UTF-8");
               s3.b.g(decoded);
               key = decoded;
            } catch (Exception e) {
               // Keep the undecoded name.
            }

            decodedKeys.add(key);
         }
      } else {
         // A missing or unreadable directory yields an empty list.
         keys = EmptyList.INSTANCE;
      }

      return keys;
   }
}
