package app.cloud

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Passes [fileName] and [file] to the provider's cache on the IO dispatcher. */
internal class ImportDocumentJob(
    private val repository: OneDriveStorageProvider,
    private val fileName: String,
    private val file: File
) {
    suspend operator fun invoke() {
        // The cache is read before switching dispatchers, so the provider property is touched on
        // the caller's thread and only the download runs on IO.
        val cache = repository.fileCache
        withContext(Dispatchers.IO) {
            OneDriveDownloader(cache, fileName, file).download()
        }
    }
}
