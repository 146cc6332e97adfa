/*
 * Writes one text entry into CloudCache, which runs it on the IO dispatcher through store. It
 * measures the text as UTF-8 bytes and checks that against the cache's byte limit. It then gzips
 * the text into a file in the cache directory, records a CachedFile in the in-memory LruCache and
 * finally trims the on-disk entries. The three fields carry the text, the owning cache and the
 * file id into each new copy.
 */
package app.cloud;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;

public final class CacheWriteAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $content;
    public final CloudCache this$0;
    public final String $fileId;

    public CacheWriteAction(String s, CloudCache cloudCache0, String s1, Continuation continuation0) {
        super(2, continuation0);
        this.$content = s;
        this.this$0 = cloudCache0;
        this.$fileId = s1;
    }

    @Override
    public final Continuation create(Object object0, Continuation continuation0) {
        return new CacheWriteAction(this.$content, this.this$0, this.$fileId, continuation0);
    }

    @Override
    public final Object invoke(Object object0, Object object1) {
        // Each invoke builds a fresh copy bound to the given continuation and runs it at once; the
        // scope argument is only cast.
        return ((CacheWriteAction)this.create(((CoroutineScope)object0), ((Continuation)object1))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object object0) {
        CoroutineSingletons coroutineSingletons0 = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure handed in on resume; nothing here suspends, so the block finishes in
        // this single call.
        kotlin.ResultKt.throwOnFailure(object0);
        String s1 = this.$content;
        byte[] arr_b = s1.getBytes(Charsets.UTF_8);
        long v = (long)arr_b.length;
        CloudCache cloudCache0 = this.this$0;
        long v2 = cloudCache0.maxBytes;
        // The size is in UTF-8 bytes, not characters. With a 10485760-byte limit, a 12 MB string
        // writes nothing and leaves the memory map untouched.
        if(v > v2) {
            return Unit.INSTANCE;
        }
        try {
            File file1 = cloudCache0.cacheDir;
            // An id like a/b.md becomes a%2Fb.md.gz; the .gz suffix is what the constructor and
            // trimCache keep.
            File file0 = new File(file1, CloudCache.encodeFileName(cloudCache0, this.$fileId).concat(".gz"));
            CloudCache.writeGzip(cloudCache0, file0, s1);
            String s = this.$fileId;
            long v1 = System.currentTimeMillis();
            long v3 = file0.length();
            // The memory entry stores the write time and the compressed file length, not the
            // length of the text.
            CachedFile cachedFile0 = new CachedFile(v1, v3, s, s1);
            cloudCache0.memory.put(this.$fileId, cachedFile0);
            // Trimming runs after the put, so if it deletes this new file it also drops the memory
            // entry just added.
            CloudCache.trimCache(cloudCache0);
        }
        catch(Exception exception0) {
            // Failures are only printed and the write completes normally; the memory map is
            // updated only if writeGzip succeeded.
            exception0.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
