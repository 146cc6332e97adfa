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
public final class ReadThumbnailFromDisk extends g5.i_2 implements n5.p_2 {
    public final ThumbnailCache cache;
    public final Uri uri;

    public ReadThumbnailFromDisk(ThumbnailCache owner, Uri uri, e5.e_2 continuation) {
        super(2, continuation);
        this.cache = owner;
        this.uri = uri;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 continuation) {
        return new ReadThumbnailFromDisk(this.cache, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ReadThumbnailFromDisk) create(scope, (e5.e_2) completion)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        FileInputStream inputStream;
        f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(result);
        // The same key is used for the memory and disk lookups, so both stay in step.
        String cacheKey = ThumbnailCache.cacheKey(cache, uri);

        // Check memory first
        Object memCached = cache.memoryCache.get(cacheKey);
        // A memory hit skips disk I/O entirely.
        if (memCached != null) return memCached;

        // Check disk
        try {
            File file = new File((File) cache.diskCacheDir.getValue(), cacheKey);
            if (!file.exists()) return null;
            inputStream = new FileInputStream(file);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    // Bitmaps above 100,000,000 bytes are recycled and their file deleted so they
                    // are never reloaded.
                    if (bitmap.getAllocationByteCount() > 100_000_000L) {
                        Log.w("ThumbnailCache", "Disk cached bitmap too large (" + bitmap.getAllocationByteCount() + " bytes), deleting: " + cacheKey);
                        bitmap.recycle();
                        file.delete();
                        return null;
                    }
                    cache.memoryCache.put(cacheKey, bitmap);
                    return bitmap;
                }
                // An undecodable file yields null but is left on disk.
                return null;
            } finally {
                // The stream is closed on every path, including the early returns above.
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e("ThumbnailCache", "Failed to read from disk cache", e);
            return null;
        }
    }
}
