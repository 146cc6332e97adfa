/*
 * Returns a local copy of a OneDrive file under media_cache, named with an onedrive_ prefix and
 * reused when non-empty. When the onedrive_ files exceed 5 MB, the older half is deleted before
 * ImportDocumentJob writes the new copy under the uploader's retryWithDefaults. Any exception
 * becomes a failed Result with the uploader's error message.
 */
package app.cloud

import android.net.Uri
import java.io.File

class OneDriveFileCache(
    private val uri: Uri,
    private val repository: OneDriveStorageProvider
) {
    suspend fun execute(): Result<Uri> {
        return try {
            if (uri.host != "file") {
                throw IllegalArgumentException("Invalid OneDrive file URI: $uri")
            }
            // Only the host is checked; the whole path is taken as the OneDrive item path, and a
            // missing path becomes empty.
            val path = uri.path.orEmpty()
            val cacheDir = File(repository.context.cacheDir, "media_cache")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            val extension = path.substringAfterLast('.', "")
            val safePath = path.replace("/", "_")
            // For path /Notes/a.md this gives onedrive__Notes_a.md.md, with the leading slash
            // turning into an extra underscore.
            val cacheFile = File(cacheDir, "onedrive_$safePath.$extension")

            if (cacheFile.exists() && cacheFile.length() > 0) {
                return Result.success(Uri.fromFile(cacheFile))
            }

            val allCacheFiles =
                (cacheDir.listFiles() ?: emptyArray()).filter { it.name.startsWith("onedrive_") }
            val cacheSize = allCacheFiles.sumOf { it.length() }
            val maxSize = 5 * 1024 * 1024 // 5 MB

            // Evict the older half of the cached files once the limit is exceeded
            if (cacheSize > maxSize) {
                val oldFiles = allCacheFiles.sortedWith(compareBy { it.lastModified() })
                // With 5 existing files, 2 are removed, because the count rounds down.
                val countToRemove = allCacheFiles.size / 2
                oldFiles.take(countToRemove).forEach { it.delete() }
            }

            repository.uploader.retryWithDefaults {
                ImportDocumentJob(repository, path, cacheFile)()
            }

            Result.success(Uri.fromFile(cacheFile))
        } catch (e: Exception) {
            Result.failure(java.io.IOException(repository.uploader.errorMessage(e), e))
        }
    }
}
