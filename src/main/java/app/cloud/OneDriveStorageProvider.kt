package app.cloud

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Read-only provider: uploads and deletes always return a failed Result instead of throwing, so
 * callers must check the Result.
 */
class OneDriveStorageProvider(
    val context: Context,
    val authSession: StarController,
    val fileCache: OneDriveDownloader2,
    val paths: app.cloud.CloudCache,
    val uploader: app.cloud.RetryPolicy
) : CloudProvider2 {

    /**
     * Token refresh is handed to authSession unchanged.
     */
    override suspend fun refreshAccessToken(): Any? = authSession.refreshAccessToken()

    /**
     * No account is ever exposed; this always returns null.
     */
    override fun getAccount(): Any? = null

    override suspend fun listFolder(folder: Uri): Result<Any?> {
        val message = "OneDriveStorageProvider: listMarkdownFiles called with $folder"
        // Log message with e-mail addresses and user storage paths masked
        val sanitizedMessage = message.replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]").replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]").replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
        // The listing runs on the IO dispatcher, and the block gets both the folder and this
        // provider.
        return withContext(Dispatchers.IO, FileUriResolver(folder, this))
    }

    suspend fun getFileSize(path: String): Result<Any?> =
        withContext(Dispatchers.IO, FileInfoLoader2(this, path))

    /**
     * Always fails with UnsupportedOperationException wrapped in a Result.
     */
    override suspend fun uploadBytes(
        folder: String,
        data: ByteArray,
        fileName: String,
        mimeType: String
    ): Result<Any?> = Result.failure(UnsupportedOperationException("OneDrive write not supported"))

    override suspend fun deleteFile(uri: Uri): Result<Unit> =
        Result.failure(UnsupportedOperationException("OneDrive delete not supported"))

    override suspend fun openStream(uri: Uri): Result<Any?> =
        withContext(Dispatchers.IO, OneDriveFileCache(uri, this))

    override suspend fun getThumbnail(uri: Uri): Result<Any?> =
        withContext(Dispatchers.IO, OneDriveThumbnailLoader(uri, this))

    override suspend fun readFile(uri: Uri): Result<Any?> =
        withContext(Dispatchers.IO, OneDriveFileReader(uri, this))

    /**
     * Unlike the upload methods, this does not fail; it returns an empty list.
     */
    override suspend fun writeFile(uri: Uri, content: String): Any? = emptyList<Any>()

    companion object {
        // Markdown, image and PDF file extensions
        private val DOCUMENT_EXTENSIONS = setOf(
            "md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext",
            "rmd", "qmd", "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf"
        )
    }

    /**
     * Fails the same way as uploadBytes.
     */
    override suspend fun uploadFile(
        folder: String,
        data: String,
        fileName: String,
        mimeType: String
    ): Result<Any?> = Result.failure(UnsupportedOperationException("OneDrive write not supported"))
}
