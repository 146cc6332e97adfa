package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * The storage behind one source of files (local storage, GitHub, GitLab, Dropbox, OneDrive).
 * Every member but [getAccount] suspends and reports failures as a failed Result.
 */
interface CloudProvider2 {
    /** The account or root the provider is bound to (for local storage, the granted tree). */
    fun getAccount(): Any?

    /** Renews the session; false when the provider cannot be used (no token, no permission). */
    suspend fun refreshAccessToken(): Boolean = isAuthenticated()

    /** The uri that [readFile] can read (local uris are used as they are). */
    suspend fun resolveUri(uri: Uri): Result<Uri>

    /**
     * The default refreshAccessToken returns this, so a provider with no session to renew needs
     * only this check.
     */
    suspend fun isAuthenticated(): Boolean

    suspend fun readFile(uri: Uri): Result<String>

    /** Name, size, date and kind of one file or folder. */
    suspend fun getFileInfo(uri: Uri): Result<FileInfo>

    suspend fun writeFile(uri: Uri, content: String): Result<Unit>

    /**
     * Mind the order: filename comes before content here, and both are strings, so swapped
     * arguments still compile. uploadBytes takes the content first.
     */
    suspend fun uploadFile(parentIdOrPath: String, filename: String, content: String, mimeType: String): Result<String>

    suspend fun uploadBytes(parentIdOrPath: String, content: ByteArray, filename: String, mimeType: String): Result<String>

    suspend fun deleteFile(uri: Uri): Result<Unit>

    /** The children of a folder. */
    suspend fun listMarkdownFiles(uri: Uri): Result<List<FileInfo>>

    /** A local copy of the file that viewers can read. */
    suspend fun openStream(uri: Uri): Result<Uri>

    /** A provider-wide search; scopeHint names what to search (repositories, projects, files). */
    suspend fun search(query: String, scopeHint: String): Result<List<FileInfo>> =
        Result.failure(UnsupportedOperationException("Search is not supported here"))

    /** Gives the file a new name; the result is its uri after the rename. */
    suspend fun renameFile(uri: Uri, newName: String): Result<Uri?> =
        Result.failure(UnsupportedOperationException("Renaming is not supported here"))

    /** Drops what the provider's client keeps in memory, so the next listing is fetched anew. */
    fun clearCache() {}
}
