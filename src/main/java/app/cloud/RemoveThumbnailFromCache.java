/*
 * Suspend lambda that drops one URI's thumbnail from both cache layers. It first removes and
 * recycles the in-memory bitmap, then deletes the file of the same key from the disk cache
 * directory, and returns Unit.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public final class RemoveThumbnailFromCache extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ThumbnailCache cache;
    public final Uri uri;

    public RemoveThumbnailFromCache(ThumbnailCache owner, Uri uri, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.cache = owner;
        this.uri = uri;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new RemoveThumbnailFromCache(this.cache, this.uri, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RemoveThumbnailFromCache) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        // The key must match the one used when the thumbnail was stored, or neither layer is
        // found.
        String cacheKey = ThumbnailCache.cacheKey(cache, uri);

        // Remove from memory and recycle the bitmap
        Bitmap removed = (Bitmap) cache.memoryCache.remove(cacheKey);
        // Recycling frees the pixel memory, so any view still holding this bitmap must not draw it
        // afterwards. The isRecycled check skips one that is already freed.
        if (removed != null && !removed.isRecycled()) {
            removed.recycle();
        }

        // Remove from disk
        try {
            File file = new File((File) cache.diskCacheDir.getValue(), cacheKey);
            // The result of delete is ignored. The memory entry is already gone even if this step
            // fails.
            if (file.exists()) file.delete();
        } catch (Exception e) {
            // Disk errors are only logged, so the caller always receives Unit.
            Log.e("ThumbnailCache", "Failed to remove from disk cache", e);
        }
        return kotlin.Unit.INSTANCE;
    }
}
