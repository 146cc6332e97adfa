package app.cloud

import android.content.Context
import android.net.Uri
import com.drasabex.app.data.FileInfo
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxStorageProvider(
    private val context: Context,
    private val authManager: AuthFlow,
    private val apiClient: DropboxHttpClient,
    private val dropboxPaths: CloudCache,
    private val fileCache: ErrorMapper
) : CloudProvider {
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
        // A URI with no cached mapping resolves to itself.
        runCatching { dropboxPaths.getCachedUri(uri) ?: uri }
    }
    override suspend fun readFile(uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        runCatching { dropboxPaths.readText(uri) }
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
            runCatching { dropboxPaths.listFolder(uri) }
        }
    }
    suspend fun getMetadata(path: String): Result<FileInfo> = withContext(Dispatchers.IO) {
        runCatching {
            // Values starting with "id:" are file IDs and must first map to a path through the
            // cache; an unknown ID fails instead of being looked up as a path.
            val dropboxPath = if (path.startsWith("id:")) {
                dropboxPaths.getPath(path)
                    ?: throw IOException("Cannot resolve Dropbox file ID: $path")
            } else {
                path
            }
            dropboxPaths.getFileInfo(dropboxPath)
                ?: throw IOException("File not found: $dropboxPath")
        }
    }
}
