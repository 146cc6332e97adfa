/*
 * Lists a OneDrive path through a retried search and returns each FileInfo with its uri replaced
 * by an onedrive uri. Any exception becomes a failed Result holding an IOException.
 */
package app.cloud

import android.net.Uri
import androidx.core.net.toUri
import com.drasabex.app.data.FileInfo

class OneDriveListCoroutine(
    private val provider: OneDriveStorageProvider,
    private val path: String
) {
    suspend fun list(): Result<List<FileInfo>> = try {
        val files = provider.uploader.retryWithDefaults {
            OneDriveSearchCall(provider, path).search()
        }
        val result = files.mapTo(ArrayList()) { file ->
            val webUri: Uri = if (file.isDirectory) "onedrive://folder${file.path}".toUri()
            else "onedrive://file${file.path}".toUri()
            file.copy(uri = webUri)
        }
        Result.success(result)
    } catch (e: Exception) {
        Result.failure(java.io.IOException(provider.uploader.errorMessage(e), e))
    }
}
