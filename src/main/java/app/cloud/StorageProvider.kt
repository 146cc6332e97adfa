package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * The storage-provider contract of the cloud providers: CloudProvider2's members, with what a
 * provider doesn't serve failing as unsupported, and the members that only some providers have.
 */
interface StorageProvider : CloudProvider2 {
    /**
     * By default a provider reports no account.
     */
    override fun getAccount(): Any? = null

    /**
     * This is the same value as getAccount unless a provider overrides one of them.
     */
    fun getAccountInfo(): Any? = getAccount()

    /** Drops what the provider keeps of earlier answers, so the next listing is fetched anew. */
    override fun clearCache() {}

    /**
     * A folder listing is the Markdown listing unless a provider overrides it.
     */
    suspend fun listFolder(folderUri: Uri): Result<Any?> = listMarkdownFiles(folderUri)

    /**
     * By default a uri needs no resolving and is returned unchanged.
     */
    override suspend fun resolveUri(uri: Uri): Result<Uri> = Result.success(uri)

    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> = unsupported()

    suspend fun getFileSize(uri: Uri): Result<Long> = unsupported()

    override suspend fun openStream(uri: Uri): Result<Uri> = unsupported()

    override suspend fun writeFile(uri: Uri, content: String): Result<Unit> = unsupported()

    override suspend fun deleteFile(uri: Uri): Result<Unit> = unsupported()

    override suspend fun uploadFile(parentIdOrPath: String, filename: String, content: String, mimeType: String): Result<String> = unsupported()

    override suspend fun uploadBytes(parentIdOrPath: String, content: ByteArray, filename: String, mimeType: String): Result<String> = unsupported()

    /**
     * javaClass is the implementing class, so the failure names the provider that lacks the
     * operation.
     */
    private fun <T> unsupported(): Result<T> =
        Result.failure(UnsupportedOperationException("Not supported by ${javaClass.simpleName}"))
}
