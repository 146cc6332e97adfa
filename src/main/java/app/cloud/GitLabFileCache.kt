/*
 * Returns a local file URI for a GitLab repository file, downloading it into media_cache only when
 * no non-empty cached copy exists. Before a download it trims the gitlab_ files, then runs
 * BinaryDownloadCoroutine inside the provider's api wrapper. Every failure, including a malformed
 * URI, becomes a failed Result wrapping an IOException with a message from NetworkRetryHelper.
 */
package app.cloud

import android.net.Uri
import java.io.File

class GitLabFileCache(
    private val uri: Uri,
    private val repository: GitLabStorageProvider
) {
    suspend fun execute(): Result<Uri> {
        return try {
            val pathSegments =
                uri.pathSegments ?: throw IllegalArgumentException("Invalid GitLab file URI")
            // The host must be file and the path must hold a project id and then the file path:
            // /42/docs/img.png gives project 42 and docs/img.png.
            if (pathSegments.size < 2 || uri.host != "file") {
                throw IllegalArgumentException("Invalid GitLab file URI: $uri")
            }

            val projectId = pathSegments[0]
            val filePath = pathSegments.subList(1, pathSegments.size).joinToString("/")

            val cacheDir = File(repository.context.cacheDir, "media_cache")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }

            val extension = filePath.substringAfterLast('.', "")
            val safePath = filePath.replace("/", "_")
            // For that example the cache name is gitlab_42_docs_img.png.png, because the extension
            // is appended after the flattened path.
            val cacheFile = File(cacheDir, "gitlab_${projectId}_$safePath.$extension")

            // A zero-length file counts as missing and is downloaded again.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                return Result.success(Uri.fromFile(cacheFile))
            }

            val allCacheFiles =
                (cacheDir.listFiles() ?: emptyArray()).filter { it.name.startsWith("gitlab_") }
            val cacheSize = allCacheFiles.sumOf { it.length() }
            val maxSize = 5 * 1024 * 1024 // 5 MB

            // Evict the older half of the cached files once the limit is exceeded
            if (cacheSize > maxSize) {
                val oldFiles = allCacheFiles.sortedWith(compareBy { it.lastModified() })
                // Only files already cached are counted: with 7 files totalling 6 MB, the 3 oldest
                // by modification time are deleted.
                val countToRemove = allCacheFiles.size / 2
                oldFiles.take(countToRemove).forEach { it.delete() }
            }

            repository.api.execute {
                BinaryDownloadCoroutine(repository.store as GitLabApiClient, filePath, projectId, cacheFile).download()
            }

            Result.success(Uri.fromFile(cacheFile))
        } catch (e: Exception) {
            Result.failure(java.io.IOException(app.retry.NetworkRetryHelper.errorMessage(e), e))
        }
    }
}
