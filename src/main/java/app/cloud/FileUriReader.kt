package app.cloud

import android.net.Uri
import app.retry.NetworkRetryHelper
import java.io.IOException

class FileUriReader(
    private val uri: Uri,
    private val source: GitLabStorageProvider
) {
    suspend fun read(): Result<String> {
        return try {
            val uriString = uri.toString()
            
            // Check cache first
            (source.cache.load(uriString) as CachedFile?)?.let {
                // A cached copy is returned without any network call, so stale content wins over
                // fresh data.
                return Result.success(it.content)
            }
            
            val pathSegments = uri.pathSegments ?: throw IllegalArgumentException("Invalid GitLab file URI")
            val (projectId, filePath) = when {
                // gitlab://file/projectId/path/to/file.md
                pathSegments.size >= 2 && uri.host == "file" -> {
                    // The first segment is the project id and the rest rejoin as the file path:
                    // "/42/a/b.md" gives "42" and "a/b.md".
                    pathSegments[0] to pathSegments.subList(1, pathSegments.size).joinToString("/")
                }
                else -> throw IllegalArgumentException("Invalid GitLab file URI: $uri")
            }

            // Fetch file content
            val content = NetworkRetryHelper.retryWithDefaults(source.api) { GitLabFileFetcher(source, projectId, filePath).fetch() }
            
            // Store in cache
            source.cache.store(uriString, content)
            
            Result.success(content)
        } catch (e: Exception) {
            // Any failure, including a malformed URI, falls back to the cache; a cache error still
            // reports the original exception.
            try {
                // Fall back to a cached copy when the fetch failed
                val cached = source.cache.load(uri.toString()) as CachedFile?
                if (cached != null) {
                    Result.success(cached.content)
                } else {
                    Result.failure(IOException(NetworkRetryHelper.errorMessage(e), e))
                }
            } catch (cacheError: Exception) {
                Result.failure(IOException(NetworkRetryHelper.errorMessage(e), e))
            }
        }
    }
}
