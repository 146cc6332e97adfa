package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * [DropboxListFiles] — handles Dropbox file/folder listing and URI mapping.
 */
internal class DropboxListFiles(
    private val uri: Uri,
    private val source: DropboxStorageProvider
) {
    suspend fun listFiles(): Result<List<FileInfo>> {
        val cloud = source
        return try {
            val host = uri.host ?: ""
            // A "root" host maps to an empty path, which stands for the top folder; otherwise the
            // URI path is used.
            val folderPath = if (host == "root") "" else (uri.path ?: "")
            val cache = cloud.fileCache
            val items = cache.retryWithDefaults(LoadItemTask(cloud, folderPath))
            Result.success(items.map { first ->
                val selfUri = if (first.isDirectory) Uri.parse("dropbox://folder${first.path}") else Uri.parse("dropbox://file${first.path}")
                first.copy(selfUri)
            })
        } catch (e: Exception) {
            // The original exception is kept as cause while the message is the user-facing text.
            Result.failure(Exception(cloud.fileCache.errorMessage(e), e))
        }
    }
}
