package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * Lists Dropbox folder content, tagging directories distinctly.
 */
class DropboxListingTask(private val provider: DropboxStorageProvider, private val path: String) {
    suspend operator fun invoke(): Result<List<FileInfo>> {
        return try {
            val files = provider.fileCache.retryDefault { LoadItemTask(provider, path).load() }
            // Directories and files get different URI schemes, so the directory flag decides how
            // each entry is later opened.
            Result.success(files.map { fi ->
                val uri = if (fi.isDirectory) {
                    Uri.parse("dropbox://folder${fi.path}")
                } else {
                    Uri.parse("dropbox://file${fi.path}")
                }
                fi.copy(uri = uri)
            })
        } catch (e: Exception) {
            // Any failure, including one left after retries, becomes a failed Result with the
            // message from describeError, keeping the original exception as cause.
            Result.failure(Exception(provider.fileCache.describeError(e), e))
        }
    }
}
