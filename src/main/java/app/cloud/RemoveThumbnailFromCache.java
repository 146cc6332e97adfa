package app.cloud;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class RemoveThumbnailFromCache extends g5.i_2 implements n5.p_2 {
    public final ThumbnailCache cache;
    public final Uri uri;

    public RemoveThumbnailFromCache(ThumbnailCache owner, Uri uri, e5.e_2 continuation) {
        super(2, continuation);
        this.cache = owner;
        this.uri = uri;
    }

    @Override
    public final e5.e_2 create(Object value, e5.e_2 continuation) {
        return new RemoveThumbnailFromCache(this.cache, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RemoveThumbnailFromCache) create(scope, (e5.e_2) completion)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        f5.a_2 suspended = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(result);
        String cacheKey = ThumbnailCache.cacheKey(cache, uri);

        // Remove from memory and recycle the bitmap
        Bitmap removed = (Bitmap) cache.memoryCache.remove(cacheKey);
        // Already-recycled bitmaps are skipped so recycle is not called twice.
        if (removed != null && !removed.isRecycled()) {
            removed.recycle();
        }

        // Remove from disk
        try {
            File file = new File((File) cache.diskCacheDir.getValue(), cacheKey);
            if (file.exists()) file.delete();
        } catch (Exception e) {
            Log.e("ThumbnailCache", "Failed to remove from disk cache", e);
        }
        return a5.m_2.a;
    }
}
