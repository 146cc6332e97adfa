/*
 * Copies a Dropbox file into the app's "media_cache" folder and returns a file Uri for it, reusing
 * any non-empty cached copy. Before each download it trims the dropbox_ files once they pass 5 MB.
 * Any exception becomes a failed Result.
 */
package app.cloud

import android.net.Uri
import app.calendar.style.ExportComparator
import java.io.File

suspend fun cacheDropboxFile(
    provider: DropboxStorageProvider,
    uri: Uri,
): Result<Uri> {
    return try {
        // Only URIs whose host is "file" are accepted; any other URI throws here and comes back as
        // a failed Result through the catch.
        if (uri.host != "file") {
            throw IllegalArgumentException("Invalid Dropbox file URI: $uri")
        }
        val path = uri.path ?: ""

        val cacheDir = File(provider.context.cacheDir, "media_cache")
        if (!cacheDir.exists()) cacheDir.mkdirs()

        val extension = path.substringAfterLast('.', "")
        // Slashes become underscores, so the whole Dropbox path fits in one name inside the flat
        // cache folder.
        val fileName = "dropbox_${path.replace("/", "_")}.${extension}"
        val cacheFile = File(cacheDir, fileName)

        // A zero-length file counts as a miss, so an empty copy from an earlier attempt is
        // downloaded again.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return Result.success(Uri.fromFile(cacheFile))
        }

        val files = cacheDir.listFiles() ?: emptyArray<File>()
        val dropboxCacheFiles = files.filter { it.name.startsWith("dropbox_") }
        val totalSize = dropboxCacheFiles.sumOf { it.length() }

        // Max 5MB of data cache
        if (totalSize > 5 * 1024 * 1024) {
            // The trim runs before the new download, so the new file is not counted. Half the
            // dropbox_ files, rounded down, are deleted in the order ExportComparator(5) gives, so
            // 7 files lose 3.
            dropboxCacheFiles
                .sortedWith(ExportComparator(5))
                .take(dropboxCacheFiles.size / 2)
                .forEach { it.delete() }
        }

        provider.fileCache.retryDefault {
            DropboxDownloader(provider.apiClient, path, cacheFile).download()
        }

        Result.success(Uri.fromFile(cacheFile))
    } catch (e: Exception) {
        Result.failure(Exception(provider.fileCache.describeError(e), e))
    }
}
