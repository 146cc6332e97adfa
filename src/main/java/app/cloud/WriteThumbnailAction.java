/*
 * Suspend block that stores one bitmap in the thumbnail cache: it puts it into memory under the
 * cache key, writes it as a JPEG file of that name in the disk directory, then trims the disk
 * cache. invoke runs the block once and returns Unit.
 */
package app.cloud;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

import java.io.File;
import java.io.FileOutputStream;

public final class WriteThumbnailAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ThumbnailCache thumbnailCache;
    public final Uri uri;
    public final Bitmap bitmap;

    public WriteThumbnailAction(ThumbnailCache thumbnailCache, Uri uri, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.thumbnailCache = thumbnailCache;
        this.uri = uri;
        this.bitmap = bitmap;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WriteThumbnailAction(this.thumbnailCache, this.uri, this.bitmap, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        WriteThumbnailAction action = (WriteThumbnailAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        ThumbnailCache thumbnailCache = this.thumbnailCache;
        // The key includes the file's modified time, so the same Uri after an edit gets a new
        // entry.
        String strCacheKey = ThumbnailCache.cacheKey(thumbnailCache, this.uri);

        // The memory entry is made before the disk write, so it remains even if writing fails.
        thumbnailCache.memoryCache.put(strCacheKey, this.bitmap);
        try {
            File file = new File((File) thumbnailCache.diskCacheDir.getValue(), strCacheKey);

            // Creates or overwrites a file named by the key.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // JPEG at quality 80 of 100; JPEG keeps no alpha channel, so transparency is lost
                // on disk.
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                fileOutputStream.flush();
            } catch (Throwable th) {
                kotlin.io.CloseableKt.closeFinally(fileOutputStream, th);
                throw th;
            }
            kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
            // Trimming runs only when the write and close succeed.
            ThumbnailCache.trimDiskCache(thumbnailCache);
        } catch (Exception e) {

            // Disk failures are logged and the block still returns Unit, leaving the memory entry
            // in place.
            Log.e("ThumbnailCache", "Failed to write to disk cache", e);
        }
        return Unit.INSTANCE;
    }
}
