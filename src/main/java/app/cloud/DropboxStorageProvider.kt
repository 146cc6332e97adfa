package app.cloud

import android.content.Context
import android.net.Uri
import com.drasabex.app.data.FileInfo
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxStorageProvider(
    val context: Context,
    private val authManager: AuthFlow,
    val apiClient: DropboxHttpClient,
    private val dropboxPaths: CloudCache,
    val fileCache: DropboxFolderLoader
) : StorageProvider {
    companion object {
        private val SUPPORTED_EXTENSIONS = setOf(
            "md", "mdx", "markdown", "mdown", "mkdn", "mkd", "mdwn", "mdtxt", "mdtext", "rmd", "qmd",
            "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "pdf"
        )
    }
    override suspend fun isAuthenticated(): Boolean {
        return authManager.updateSignedIn()
    }
    override fun getAccount(): Any? {
        return null
    }
    override suspend fun resolveUri(uri: Uri): Result<Uri> = withContext(Dispatchers.IO) {
        // Dropbox uris are read as they are.
        runCatching { uri }
    }
    override suspend fun readFile(uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        // The cached copy first (the cloud sync keeps it fresh), else the download, then cached;
        // a failed download is told in the user's words.
        try {
            val cached = dropboxPaths.load(uri.toString()) as CachedFile?
            Result.success(cached?.content ?: fileCache.retryDefault {
                DropboxMetadataJob(this@DropboxStorageProvider, uri.path ?: "").execute()
            }.also { dropboxPaths.store(uri.toString(), it) })
        } catch (e: Exception) {
            Result.failure(IOException(fileCache.describeError(e), e))
        }
    }
    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> = withContext(Dispatchers.IO) {
        // Falls back to the whole URI string when the URI has no path part.
        getMetadata(uri.path ?: uri.toString())
    }
    override suspend fun deleteFile(uri: Uri): Result<Unit> =
        Result.failure(UnsupportedOperationException("Dropbox delete not supported"))
    override suspend fun writeFile(uri: Uri, content: String): Result<Unit> =
        Result.failure(UnsupportedOperationException("Dropbox write not supported yet"))
    override suspend fun uploadFile(parentIdOrPath: String, filename: String, content: String, mimeType: String): Result<String> =
        Result.failure(UnsupportedOperationException("Dropbox write not supported yet"))
    override suspend fun uploadBytes(parentIdOrPath: String, content: ByteArray, filename: String, mimeType: String): Result<String> =
        Result.failure(UnsupportedOperationException("Dropbox write not supported yet"))
    override suspend fun listMarkdownFiles(uri: Uri): Result<List<FileInfo>> {
        val message = "DropboxStorageProvider: listMarkdownFiles called with $uri"
        // Masks e-mail addresses and user folders in the message
        val withoutEmails = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}")
            .matcher(message).replaceAll("[EMAIL]")
        // Masks the user segment after the numeric profile id, e.g. /storage/emulated/0/alice/x
        // becomes /storage/emulated/[USER]/x.
        val withoutStorageUser = Pattern.compile("/storage/emulated/\\d+/[^/]+")
            .matcher(withoutEmails).replaceAll("/storage/emulated/[USER]")
        // The masked result is discarded; the message is not used further.
        Pattern.compile("/data/user/\\d+").matcher(withoutStorageUser).replaceAll("/data/user/[USER]")
        return withContext(Dispatchers.IO) {
            DropboxListingTask(this@DropboxStorageProvider, if (uri.host == "root") "" else uri.path ?: "")()
        }
    }
    /** A local copy in the media cache, for the media viewer and sharing. */
    override suspend fun openStream(uri: Uri): Result<Uri> = withContext(Dispatchers.IO) { cacheDropboxFile(this@DropboxStorageProvider, uri) }

    /** Dropbox's own search over names and text, its hits as the browser's dropbox:// uris. */
    override suspend fun search(query: String, scopeHint: String): Result<List<FileInfo>> = runCatching {
        DropboxSearchAction(this, query)().map { it.copy(uri = Uri.parse((if (it.isDirectory) "dropbox://folder" else "dropbox://file") + it.path)) }
    }

    /** Drops the folder listings the client keeps (two minutes each). */
    override fun clearCache() = apiClient.apiClient.clear()

    suspend fun getMetadata(path: String): Result<FileInfo> = withContext(Dispatchers.IO) {
        runCatching {
            // Values starting with "id:" are file IDs, which no listing maps to a path here; they
            // fail instead of being looked up as a path.
            val dropboxPath = if (path.startsWith("id:")) {
                throw IOException("Cannot resolve Dropbox file ID: $path")
            } else {
                path
            }
            DropboxMetadataFetcher(apiClient, dropboxPath).fetch().let {
                FileInfo(Uri.parse("dropbox://file${it.path}"), it.path.substringAfterLast('/'), it.path, it.size, it.clientModified)
            }
        }
    }
}
