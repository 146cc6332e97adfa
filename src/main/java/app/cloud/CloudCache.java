/*
 * A two-level cache of text by file id: gzip files in a cloud_cache folder under the app cache
 * directory, plus an android LruCache in memory. load and store each switch to the IO dispatcher
 * and run LoadCachedFileAction or CacheWriteAction. Those actions use the static helpers here for
 * file names, gzip I/O and trimming. The constructor deletes anything in the folder that is not a
 * .gz file, and trimCache bounds the number of .gz files by maxEntries.
 */
package app.cloud;

import android.content.Context;
import android.util.LruCache;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.text.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CloudCache {
    /**
     * This limit is both the cap on .gz files on disk and the LruCache's capacity.
     */
    public final int maxEntries;
    public final long maxBytes;
    public final File cacheDir;
    /**
     * Keys are raw file ids, not encoded file names, and the values are CachedFile.
     */
    public final LruCache memory;

    public CloudCache(Context context0, int v, int v1) {
        // bit 2 of the mask selects the default entry count, bit 4 the default size limit
        if((v1 & 2) != 0) {
            v = 50;
        }
        // For example, a mask of 6 gives 50 entries and a 10485760-byte limit; with bit 4 clear
        // the limit is 0.
        long v2 = (v1 & 4) != 0 ? 10485760L : 0L;
        this.maxEntries = v;
        this.maxBytes = v2;
        File file0 = new File(context0.getCacheDir(), "cloud_cache");
        this.cacheDir = file0;
        this.memory = new LruCache(v);
        file0.mkdirs();
        if(!file0.exists()) {
            file0.mkdirs();
        }
        File[] arr_file = file0.listFiles();
        if(arr_file != null) {
            for(File file1 : arr_file) {
                // getExtension takes the text after the last dot, so x.gz.tmp is deleted while
                // x.gz stays.
                if(!kotlin.jvm.internal.Intrinsics.areEqual(kotlin.io.FilesKt.getExtension(file1), "gz")) {
                    file1.delete();
                }
            }
        }
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer, so the archive is complete only once
     * this block exits; both streams close even when an exception is thrown.
     */
    public static final void writeGzip(CloudCache cloudCache0, File file0, String s) throws IOException {
        try(FileOutputStream fileOutputStream0 = new FileOutputStream(file0);
            OutputStream outputStream0 = new GZIPOutputStream(fileOutputStream0)) {
            byte[] arr_b = s.getBytes(Charsets.UTF_8);
            outputStream0.write(arr_b);
        }
    }

    /**
     * Decompresses the whole file into memory and decodes it as UTF-8; a truncated or non-gzip
     * file throws IOException to the caller.
     */
    public static final String readGzip(CloudCache cloudCache0, File file0) throws IOException {
        try(FileInputStream fileInputStream0 = new FileInputStream(file0);
            GZIPInputStream gZIPInputStream0 = new GZIPInputStream(fileInputStream0)) {
            return new String(kotlin.io.ByteStreamsKt.readBytes(gZIPInputStream0), Charsets.UTF_8);
        }
    }

    /**
     * URL-encoding turns characters such as / into %2F, which gives a flat file name that
     * trimCache can decode back to the id.
     */
    public static final String encodeFileName(CloudCache cloudCache0, String s) {
        String s1;
        try {
            s1 = URLEncoder.encode(s, "UTF-8");
        }
        catch(Exception exception0) {
            s1 = new kotlin.text.Regex("[^a-zA-Z0-9.-]").replace(s, "_");
        }
        return s1;
    }

    /**
     * Only .gz files count. With maxEntries 50 and 53 files, the first 3 in the comparator's order
     * are removed.
     */
    public static final void trimCache(CloudCache cloudCache0) {
        File[] arr_file = cloudCache0.cacheDir.listFiles();
        if(arr_file != null) {
            ArrayList arrayList0 = new ArrayList();
            for(File file0 : arr_file) {
                if(kotlin.jvm.internal.Intrinsics.areEqual(kotlin.io.FilesKt.getExtension(file0), "gz")) {
                    arrayList0.add(file0);
                }
            }
            int v = arrayList0.size();
            int v1 = cloudCache0.maxEntries;
            if(v > v1) {
                // delete the surplus files in comparator order and drop their memory entries
                for(File file1 : (List<File>) kotlin.collections.CollectionsKt.take((Iterable) kotlin.collections.CollectionsKt.sortedWith(arrayList0, new c1.g0_2(2)), arrayList0.size() - v1)) {
                    file1.delete();
                    String s = file1.getName();
                    // For example, a%2Fb.md.gz becomes a%2Fb.md and then decodes to a/b.md, the
                    // memory key; if decoding fails, the encoded name is used.
                    String s1 = kotlin.text.StringsKt.substringBeforeLast(s, ".", s);
                    try {
                        s1 = URLDecoder.decode(s1, "UTF-8");
                    }
                    catch(Exception unused_ex) {
                    }
                    cloudCache0.memory.remove(s1);
                }
            }
        }
    }

    /**
     * Yields LoadCachedFileAction's result, or the suspension marker while that action runs.
     */
    public final Object load(String s, Continuation continuation0) {
        kotlinx.coroutines.CoroutineDispatcher dispatcher0 = kotlinx.coroutines.Dispatchers.getIO();
        return kotlinx.coroutines.BuildersKt.withContext(dispatcher0, new LoadCachedFileAction(this, s, null), continuation0);
    }

    public final Object store(String s, String s1, Continuation continuation0) {
        kotlinx.coroutines.CoroutineDispatcher dispatcher0 = kotlinx.coroutines.Dispatchers.getIO();
        Object object0 = kotlinx.coroutines.BuildersKt.withContext(dispatcher0, new CacheWriteAction(s1, this, s, null), continuation0);
        // The suspension marker is passed back so the caller suspends; otherwise the call
        // completes with Unit.
        if(object0 == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return object0;
        }
        return Unit.INSTANCE;
    }
}
