package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * Fetches and returns the list of files in a OneDrive folder, giving each
 * [FileInfo] item a [Uri] with the `onedrive://` scheme prefix.
 *
 * Exceptions are wrapped in a [Result.failure] carrying the uploader's error message.
 *
 * @property session The parent [OneDriveStorageProvider] whose `uploader` retries
 *   the folder listing.
 * @property uri An `onedrive://` URI; the special host "root" maps to the drive
 *   root, any other URI lists the folder at its path.
 */
internal class OneDriveFileList(
    private val session: OneDriveStorageProvider,
    private val uri: Uri,
) : suspend () -> Result<List<FileInfo>> {
    override suspend operator fun invoke(): Result<List<FileInfo>> = try {
        // Host "root" maps to the empty path for the drive root; a missing host or path also
        // becomes empty.
        val path = if (uri.host ?: "" == "root") {
            ""
        } else {
            uri.path ?: ""
        }
        // The folder listing is retried through the uploader's default retry policy.
        val files = session.uploader.retryWithDefaults(FolderLoader(session, path))
        Result.success(files.map { file ->
            val fileUri = if (file.isDirectory) {
                Uri.parse("onedrive://folder${file.path}")
            } else {
                Uri.parse("onedrive://file${file.path}")
            }
            file.copy(uri = fileUri)
        })
    } catch (e: Exception) {
        // Any exception becomes a failure whose message comes from the uploader, keeping the
        // original as cause.
        Result.failure(Exception(session.uploader.errorMessage(e), e))
    }
}
