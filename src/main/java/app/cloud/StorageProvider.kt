package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

/**
 * The storage-provider contract (in-tree CloudProvider2 is its first, Java form, which can't
 * declare suspend members). Each provider overrides what it serves; the rest fail as unsupported.
 */
interface StorageProvider {
    suspend fun listMarkdownFiles(uri: Uri): Result<List<FileInfo>>

    suspend fun listFolder(folderUri: Uri): Result<Any?> = listMarkdownFiles(folderUri)

    suspend fun readFile(uri: Uri): Result<Any?>

    suspend fun isAuthenticated(): Boolean

    fun getAccount(): Any? = null

    fun getAccountInfo(): Any? = getAccount()

    suspend fun resolveUri(uri: Uri): Result<Uri> = Result.success(uri)

    suspend fun getFileInfo(uri: Uri): Result<FileInfo> = unsupported()

    suspend fun getFileSize(uri: Uri): Result<Long> = unsupported()

    suspend fun openStream(uri: Uri): Any? = unsupported<Uri>()

    suspend fun writeFile(uri: Uri, content: String): Any? = unsupported<Unit>()

    suspend fun deleteFile(uri: Uri): Result<Unit> = unsupported()

    suspend fun uploadFile(dir: String, fileName: String, mimeType: String, data: String): Result<String> = unsupported()

    suspend fun uploadBytes(dir: String, data: ByteArray, fileName: String, mimeType: String): Any? = unsupported<String>()

    private fun <T> unsupported(): Result<T> =
        Result.failure(UnsupportedOperationException("Not supported by ${javaClass.simpleName}"))
}
