package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo
import java.io.IOException

/** A OneDrive file's details (Graph's metadata of its path) as the browser's FileInfo. */
internal suspend fun FileInfoLoader2(owner: OneDriveStorageProvider, path: String): Result<FileInfo> = try {
    val meta = owner.uploader.retryWithDefaults { OneDriveMetadataLoader(owner.fileCache, path).load() }
    Result.success(FileInfo(Uri.parse("onedrive://file${meta.path}"), meta.path.substringAfterLast('/'), meta.path, meta.size, meta.lastModified))
} catch (e: Exception) {
    // Any failure becomes an IOException with a readable message, keeping the cause.
    Result.failure(IOException(owner.uploader.errorMessage(e), e))
}
