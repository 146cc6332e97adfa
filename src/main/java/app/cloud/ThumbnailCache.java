package app.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import app.calendar.style.ExportComparator;
import collections.ArrayUtils;
import concurrency.CoroutineDispatchers;
import continuations.Continuation;
import core.Lazy;
import core.Unit;
import helpers.KotlinHelpers;
import intrinsics.CoroutineSingletons;
import launch.CoroutineLauncher;
import scheduling.IoScheduler;

import java.io.File;
import java.util.List;

/**
 * Two-level thumbnail cache: bitmaps in memory and JPEG files in a lazily created disk directory.
 * Disk writes are capped at 25 MB in total.
 */
public final class ThumbnailCache implements CacheBackend {
    public final Context context;
    public final ThumbnailMemoryCache memoryCache;
    public final Lazy diskCacheDir;

    public ThumbnailCache(Context context) {
        this.context = context;
        this.memoryCache = new ThumbnailMemoryCache();
        this.diskCacheDir = KotlinHelpers.lazy(new InitDiskCacheDirLambda(this, 0));
    }

    // Deletes files in sorted order until the disk cache is at most 25 MB
    public static final void trimDiskCache(ThumbnailCache thumbnailCache) {
        // Fails fast with a NullPointerException if the cache is null.
        thumbnailCache.getClass();
        try {
            File[] files = ((File) thumbnailCache.diskCacheDir.getValue()).listFiles();
            // listFiles returns null if the directory is missing or unreadable. In that case
            // nothing is trimmed.
            if (files != null) {
                long length = 0;
                for (File file : files) {
                    length += file.length();
                }
                // 26214400 bytes is 25 × 1024 × 1024, which is 25 MB.
                if (length > 26214400L) {
                    List sortedFiles = ArrayUtils.sortedWith(files, new ExportComparator(15));
                    int size = sortedFiles.size();
                    int index = 0;
                    while (length > 26214400L && index < size) {
                        File file2 = (File) sortedFiles.get(index);
                        long fileLength = file2.length();
                        // The total is reduced only when a delete succeeds, so a file that cannot
                        // be deleted is skipped and the loop moves on.
                        if (file2.delete()) {
                            length -= fileLength;
                            file2.getName();
                        }
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ThumbnailCache", "Failed to cleanup disk cache", e);
        }
    }

    /**
     * The key is the URI hash joined with the file mtime, so an edited file gets a new key.
     * Example: hash 12345 and mtime 1700 give "12345_1700". Non-file URIs, and files that don't
     * exist, always use mtime 0.
     */
    public static final String cacheKey(ThumbnailCache thumbnailCache, Uri uri) {
        thumbnailCache.getClass();
        String path = uri.getPath();
        File file = new File(path == null ? "" : path);
        long lastModified = file.exists() ? file.lastModified() : 0L;
        return uri.hashCode() + "_" + lastModified;
    }

    public final Object loadThumbnail(Uri uri, Continuation continuation) {
        IoScheduler dispatcher = CoroutineDispatchers.io;
        return CoroutineLauncher.withContext(new LoadThumbnailAction(this, uri, null), dispatcher, continuation);
    }

    public final Object removeThumbnail(Uri uri, Continuation continuation) {
        IoScheduler dispatcher = CoroutineDispatchers.io;
        Object outcome = CoroutineLauncher.withContext(new RemoveThumbnailFromCache(this, uri, null), dispatcher, continuation);
        // Hides the lambda's value and passes on only the suspension marker or Unit.
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
    }

    public final Object saveThumbnail(Uri uri, Bitmap bitmap, Continuation continuation) {
        IoScheduler dispatcher = CoroutineDispatchers.io;
        Object outcome = CoroutineLauncher.withContext(new WriteThumbnailAction(this, uri, bitmap, null), dispatcher, continuation);
        return outcome == CoroutineSingletons.COROUTINE_SUSPENDED ? outcome : Unit.INSTANCE;
    }
}
