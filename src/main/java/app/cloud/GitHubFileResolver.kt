/*
 * Turns a GitHub file URI into its text. It checks the cache first; otherwise it fetches the
 * file's metadata and then downloads it, each under the client's retry helper. The full URI string
 * keys both the cache lookup and the store, and any failure goes to recover.
 */
package app.cloud

import android.net.Uri
import java.io.IOException

/**
 * Resolves a GitHub file URI (owner/repo/path segments) to its text content, falling back to the cache on failure.
 */
class GitHubFileResolver(private val uri: Uri, private val source: GitHubClient) {
    suspend fun resolve(): Result<String> {
        val ck = uri.toString()
        try {
            source.cache.load(ck)?.let { return Result.success(it.content) }

            val pathSegments = uri.pathSegments ?: throw IllegalArgumentException("Invalid GitHub file URI")
            if (pathSegments.size < 3) throw IllegalArgumentException("Invalid GitHub file URI: $uri")
            // For the path /octo/notes/docs/a.md, owner is octo, repo is notes and filePath is
            // docs/a.md.
            val owner = pathSegments[0]; val repo = pathSegments[1]; val filePath = pathSegments.subList(2, pathSegments.size).joinToString("/")

            val files = source.retry.withRetry(source.FetchFileTask(owner, repo, filePath))
            if (files.isEmpty() || files[0].downloadUrl == null) throw java.io.IOException("File has no download URL: $filePath")
            val content = source.retry.withRetry(source.DownloadFileTask(files))

            source.cache.store(ck, content)
            return Result.success(content)
        } catch (e: Exception) {
            return recover(e)
        }
    }

    /**
     * Runs a second cache lookup and ignores its errors; without a hit, it fails with the retry
     * helper's user message and keeps the original error as the cause.
     */
    private suspend fun recover(error: Exception): Result<String> {
        try {
            source.cache.load(uri.toString())?.let { return Result.success(it.content) }
        } catch (_: Exception) {}
        return Result.failure(java.io.IOException(source.retry.toUserMessage(error), error))
    }
}
