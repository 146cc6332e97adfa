/*
 * Loads a text asset from the app's AssetManager as one UTF-8 string and memoizes it by file name
 * in a static map, so every AssetReader instance shares one cache for the life of the process. A
 * hit returns at once; a miss reads the whole asset, closes the reader and stores the text.
 */
package app.cloud;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ConcurrentHashMap;

public final class AssetReader implements EmptyMarker {
   /**
    * Keyed by asset file name only, and entries are never removed, so an asset that failed once is
    * not read again until the process restarts.
    */
   public static final ConcurrentHashMap assetCache = new ConcurrentHashMap<>();
   public final Context context;
   public final ThemeProvider settings;

   public AssetReader(Context context, ThemeProvider themeProvider) {
      this.context = context;
      this.settings = themeProvider;
   }

   // Reads an asset once and caches it; an unreadable asset is cached as an empty string.
   public final String readAsset(String fileName) {
      ConcurrentHashMap cache = assetCache;
      Object text = cache.get(fileName);
      if (text == null) {
         try {
            InputStream stream = this.context.getAssets().open(fileName);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(stream, "open(...)");
            InputStreamReader streamReader = new InputStreamReader(stream, kotlin.text.Charsets.UTF_8);
            BufferedReader reader;
            if ((Object) streamReader instanceof BufferedReader) {
               reader = (BufferedReader) (Object) streamReader;
            } else {
               reader = new BufferedReader(streamReader, 8192);
            }

            try {
               text = kotlin.io.TextStreamsKt.readText(reader);
            } catch (Throwable e) {
               kotlin.io.CloseableKt.closeFinally(reader, e);
               throw e;
            }

            kotlin.io.CloseableKt.closeFinally(reader, null);
         } catch (Exception e) {
            text = "";
         }

         // Two threads that miss the same name can both read it; putIfAbsent keeps the first
         // stored text and the other thread returns that one, so all callers see one value.
         Object previous = cache.putIfAbsent(fileName, text);
         if (previous != null) {
            text = previous;
         }
      }

      return (String)text;
   }
}
