/*
 * Caches thumbnail bitmaps for Uris in memory and in a directory on disk, keyed by the Uri's hash
 * and the file's last-modified time. The disk directory is resolved lazily on first use through
 * CacheDirInitializer. Fetch, store and remove each move their work onto the IO dispatcher and
 * hand it to a separate suspend block; a store also runs trimDiskCache, which deletes files until
 * the directory is back under its size limit.
 */
package app.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import app.calendar.style.ExportComparator;
import kotlin.coroutines.Continuation;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import java.io.File;
import java.util.List;

public final class ThumbnailCache implements CacheBackend {
    public final Context context;
    public final ThumbnailMemoryCache memoryCache;
    /**
     * Lazy, so the directory is resolved only when a disk read or write first needs it.
     */
    public final Lazy diskCacheDir;

    public ThumbnailCache(Context context) {
        this.context = context;
        this.memoryCache = new ThumbnailMemoryCache();
        this.diskCacheDir = kotlin.LazyKt.lazy(new CacheDirInitializer(this, 0));
    }

    // Deletes files in sorted order until the disk cache is at most 25 MB
    public static final void trimDiskCache(ThumbnailCache thumbnailCache) {
        thumbnailCache.getClass();
        try {
            // listFiles returns null when the directory cannot be listed, which skips trimming.
            File[] files = ((File) thumbnailCache.diskCacheDir.getValue()).listFiles();
            if (files != null) {
                long length = 0;
                for (File file : files) {
                    length += file.length();
                }
                if (length > 26214400L) {
                    // The list order, and so which files are deleted first, is set by
                    // ExportComparator(15).
                    List sortedFiles = kotlin.collections.ArraysKt.sortedWith(files, new ExportComparator(15));
                    int size = sortedFiles.size();
                    int index = 0;
                    while (length > 26214400L && index < size) {
                        File file2 = (File) sortedFiles.get(index);
                        long fileLength = file2.length();
                        // A file that fails to delete is skipped and its size stays counted, so
                        // the loop can end with the total still over the limit after trying every
                        // file.
                        if (file2.delete()) {
                            length -= fileLength;
                            file2.getName();
                        }
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed so a failed trim does not fail the write that
            // called it.
            Log.e("ThumbnailCache", "Failed to cleanup disk cache", e);
        }
    }

    public static final String cacheKey(ThumbnailCache thumbnailCache, Uri uri) {
        thumbnailCache.getClass();
        String path = uri.getPath();
        // A Uri with hashCode 12345 whose file was modified at 42000 gives "12345_42000"; a null
        // or missing path gives "12345_0", and an edited file gets a new key.
        File file = new File(path == null ? "" : path);
        long lastModified = file.exists() ? file.lastModified() : 0L;
        return uri.hashCode() + "_" + lastModified;
    }

    @Override
    public final Object fetchThumbnail(Uri uri, Continuation<? super Bitmap> continuation) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // Returns the suspend block's result directly, including the suspended marker.
        return BuildersKt.withContext(dispatcher, new ReadThumbnailFromDisk(this, uri, null), continuation);
    }

    @Override
    public final Object removeThumbnail(Uri uri, Continuation<? super Unit> continuation) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        Object outcome = BuildersKt.withContext(dispatcher, new RemoveThumbnailFromCache(this, uri, null), continuation);
        // Maps any completed result to Unit but passes the suspended marker through unchanged.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
    }

    @Override
    public final Object storeThumbnail(Uri uri, Bitmap bitmap, Continuation<? super Unit> continuation) {
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        Object outcome = BuildersKt.withContext(dispatcher, new WriteThumbnailAction(this, uri, bitmap, null), continuation);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
    }
}
