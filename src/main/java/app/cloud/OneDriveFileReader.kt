package app.cloud

import android.net.Uri
import java.io.IOException

/**
 * The OneDrive provider's readFile: the cached copy first (the cloud sync keeps it fresh), else the
 * text fetched (retried) and cached under the file's uri; a failed fetch is told in the user's words.
 */
internal suspend fun OneDriveFileReader(uri: Uri, owner: OneDriveStorageProvider): Result<String> {
    val key = uri.toString()
    (owner.paths.load(key) as CachedFile?)?.let { return Result.success(it.content) }
    return try {
        if (uri.host != "file") throw IllegalArgumentException("Invalid OneDrive file URI: $uri")
        val text = owner.uploader.retryWithDefaults { OneDriveTextFetchCall(owner, uri.path ?: "").fetch() }
        owner.paths.store(key, text)
        Result.success(text)
    } catch (e: Exception) {
        Result.failure(IOException(owner.uploader.errorMessage(e), e))
    }
}
