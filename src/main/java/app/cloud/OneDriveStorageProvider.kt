/*
 * Implements StorageProvider for OneDrive as a read-only backend. Listing, reading, stream opening
 * and file info are handed to helper objects that receive this provider, and run on
 * Dispatchers.IO. Search also goes to a helper but without a dispatcher switch. Upload, write and
 * delete never touch the network; they return a failed Result holding
 * UnsupportedOperationException. Token refresh and the authentication check are forwarded to the
 * StarController session, and getAccount returns null.
 */
package app.cloud

import android.content.Context
import android.net.Uri
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneDriveStorageProvider(
    val context: Context,
    val authSession: StarController,
    val fileCache: OneDriveDownloader2,
    val paths: app.cloud.CloudCache,
    val uploader: app.cloud.RetryPolicy
) : StorageProvider {

    override suspend fun refreshAccessToken(): Boolean = authSession.refreshAccessToken()

    /**
     * The authenticated flag is whatever the session's refreshStarred call returns.
     */
    override suspend fun isAuthenticated(): Boolean = authSession.refreshStarred()

    override fun getAccount(): Any? = null

    override suspend fun listMarkdownFiles(folder: Uri): Result<List<FileInfo>> {
        val message = "OneDriveStorageProvider: listMarkdownFiles called with $folder"
        // Log message with e-mail addresses and user storage paths masked
        val sanitizedMessage = message.replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]").replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]").replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
        // The OneDriveFileList helper is invoked as a function on the IO dispatcher, and its
        // Result is passed back unchanged.
        return withContext(Dispatchers.IO) { OneDriveFileList(this@OneDriveStorageProvider, folder)() }
    }

    /**
     * Returns the FileInfo built by FileInfoLoader2 for the path, and getFileInfo routes through
     * here.
     */
    suspend fun getFileSize(path: String): Result<FileInfo> =
        withContext(Dispatchers.IO) { FileInfoLoader2(this@OneDriveStorageProvider, path) }

    /**
     * The failure comes back as a Result rather than a thrown exception, so callers must inspect
     * the Result to notice it.
     */
    override suspend fun uploadBytes(
        folder: String,
        data: ByteArray,
        fileName: String,
        mimeType: String
    ): Result<String> = Result.failure(UnsupportedOperationException("OneDrive write not supported"))

    override suspend fun deleteFile(uri: Uri): Result<Unit> =
        Result.failure(UnsupportedOperationException("OneDrive delete not supported"))

    /**
     * Yields a Uri rather than a stream, taken from OneDriveFileCache.execute on the IO
     * dispatcher.
     */
    override suspend fun openStream(uri: Uri): Result<Uri> =
        withContext(Dispatchers.IO) { OneDriveFileCache(uri, this@OneDriveStorageProvider).execute() }

    /**
     * Uses the uri's path when it has one; a uri with no path falls back to its full string form.
     */
    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> =
        getFileSize(uri.path ?: uri.toString())

    /**
     * The text comes from FileUriResolver.resolve, run on the IO dispatcher.
     */
    override suspend fun readFile(uri: Uri): Result<String> =
        withContext(Dispatchers.IO) { FileUriResolver(uri, this@OneDriveStorageProvider).resolve() }

    /**
     * Fails like the upload methods: OneDrive is read-only here.
     */
    override suspend fun writeFile(uri: Uri, content: String): Result<Unit> = Result.failure(UnsupportedOperationException("OneDrive write not supported"))

    /** Graph's search over the drive, its hits as the browser's onedrive:// uris. */
    override suspend fun search(query: String, scopeHint: String): Result<List<FileInfo>> =
        OneDriveListCoroutine(this, query).list()

    /** Drops the folder listings the client keeps (two minutes each). */
    override fun clearCache() = fileCache.retryPolicy.clear()

    companion object {
        // Markdown, image and PDF file extensions
        private val DOCUMENT_EXTENSIONS = setOf(
            "md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext",
            "rmd", "qmd", "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf"
        )
    }

    override suspend fun uploadFile(
        folder: String,
        data: String,
        fileName: String,
        mimeType: String
    ): Result<String> = Result.failure(UnsupportedOperationException("OneDrive write not supported"))
}
