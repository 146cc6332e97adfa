/*
 * Suspend lambda that returns the cached Bitmap for one URI, or null. A single key built from the
 * URI names both the memory-map entry and the file in the disk cache directory. A disk hit is
 * decoded, size-checked and copied into memory so the next lookup skips the disk. Any Exception
 * while reading is logged and becomes null.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

/**
 * Loads a thumbnail from the memory cache, falling back to the disk cache.
 * <p>
 * Oversized bitmaps read from disk are deleted instead of being cached.
 */
public final class ReadThumbnailFromDisk extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ThumbnailCache cache;
    public final Uri uri;

    public ReadThumbnailFromDisk(ThumbnailCache owner, Uri uri, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.cache = owner;
        this.uri = uri;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new ReadThumbnailFromDisk(this.cache, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadThumbnailFromDisk) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        FileInputStream inputStream;
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        // The same key is used by the removal lambda, so both touch the same memory entry and
        // file.
        String cacheKey = ThumbnailCache.cacheKey(cache, uri);

        // Check memory first
        Object memCached = cache.memoryCache.get(cacheKey);
        if (memCached != null) return memCached;

        // Check disk
        try {
            File file = new File((File) cache.diskCacheDir.getValue(), cacheKey);
            // A missing file is an ordinary miss, so it returns null without logging.
            if (!file.exists()) return null;
            inputStream = new FileInputStream(file);
            try {
                // decodeStream returns null for data it cannot decode; the file is then left on
                // disk and the method returns null.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    // The limit is 100,000,000 bytes. At 4 bytes per ARGB_8888 pixel, a 5000 x
                    // 5000 bitmap is exactly 100,000,000 and is kept, while 5001 x 5000 is over
                    // the limit, so it is recycled and its file deleted.
                    if (bitmap.getAllocationByteCount() > 100_000_000L) {
                        Log.w("ThumbnailCache", "Disk cached bitmap too large (" + bitmap.getAllocationByteCount() + " bytes), deleting: " + cacheKey);
                        bitmap.recycle();
                        file.delete();
                        return null;
                    }
                    // Only bitmaps that pass the size check reach the memory cache.
                    cache.memoryCache.put(cacheKey, bitmap);
                    return bitmap;
                }
                return null;
            } finally {
                // The finally block closes the stream on every return path; an IOException from
                // close is caught by the outer handler.
                inputStream.close();
            }
        } catch (Exception e) {
            // Only Exception is caught; an OutOfMemoryError during decoding is an Error and
            // propagates.
            Log.e("ThumbnailCache", "Failed to read from disk cache", e);
            return null;
        }
    }
}
