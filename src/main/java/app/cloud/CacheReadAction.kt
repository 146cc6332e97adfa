package app.cloud

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Suspend block that reads one entry of the cloud cache: from the in-memory LRU, else from its
 * gzip file (then kept in memory); null when it is in neither.
 */
class CacheReadAction(
    private val cache: CloudCache,
    private val key: String,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        (cache.memory.get(key) as CachedFile?)?.let { return it.content }
        // The entry's file is its key run through encodeFileName, plus ".gz".
        val file = File(cache.cacheDir, CloudCache.encodeFileName(cache, key) + ".gz")
        if (!file.exists()) return null
        return try {
            // A file read from disk is kept in memory with the file's date and size, so the next
            // read skips the disk.
            CloudCache.readGzip(cache, file).also {
                cache.memory.put(key, CachedFile(file.lastModified(), file.length(), key, it))
            }
        } catch (_: Exception) {
            // An unreadable file reads as a miss and stays on disk.
            null
        }
    }
}
