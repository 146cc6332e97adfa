/*
 * Resolves a file uri to its text content as a Result, keyed by the uri's full string in
 * owner.paths. A network fetch runs inside owner.uploader's retry wrapper, and its text is stored
 * in the cache before success is returned. Any exception from the first block, including one from
 * the cache read or the host check, becomes the failure that the second lookup falls back from.
 */
package app.cloud

import android.net.Uri
import java.io.IOException

// Checks the paths cache first, then falls back to the network; on a network failure the cache is tried again.
class FileUriResolver(
    private val uri: Uri,
    private val owner: OneDriveStorageProvider,
) {
    suspend fun resolve(): Result<String> {
        val key = uri.toString()

        // The try yields the caught exception; every success path returns from resolve directly,
        // so reaching the code below means the first attempt threw.
        val networkFailure = try {
            val cached = owner.paths.load(key) as CachedFile?
            if (cached != null) {
                return Result.success(cached.content)
            }

            // Only uris whose host is "file" are fetched; others fail here, but the second cache
            // lookup still runs.
            if (uri.host != "file") {
                throw IllegalArgumentException("Invalid OneDrive file URI: $uri")
            }

            val path = uri.path ?: ""
            val text = owner.uploader.retryWithDefaults {
                OneDriveTextFetchCall(owner, path).fetch()
            }
            owner.paths.store(key, text)
            return Result.success(text)
        } catch (error: Exception) {
            error
        }

        return try {
            val stale = owner.paths.load(uri.toString()) as CachedFile?
            if (stale != null) {
                Result.success(stale.content)
            } else {
                val message = owner.uploader.errorMessage(networkFailure)
                Result.failure(IOException(message, networkFailure))
            }
        } catch (error: Exception) {
            // If the second cache read itself throws, that exception is dropped and the original
            // network failure is reported instead.
            Result.failure(IOException(
                owner.uploader.errorMessage(networkFailure),
                networkFailure
            ))
        }
    }
}
