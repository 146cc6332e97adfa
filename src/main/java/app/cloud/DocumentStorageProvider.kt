/*
 * Reads, writes, creates, deletes and lists documents on the device through the Storage Access
 * Framework and plain file URIs, with most operations returning a Result instead of throwing. The
 * I/O methods switch to Dispatchers.IO, and their try blocks turn exceptions and null streams into
 * failures. getFileInfo and deleteFile pick the DocumentFile wrapper by URI kind (file scheme,
 * tree URI, other content URI), while listMarkdownFiles accepts only tree URIs. Both getFileInfo
 * and listMarkdownFiles build FileInfo through toFileInfo, which uses the shared contentResolver
 * for display names.
 */
package app.cloud

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * File provider for local Android file system (File picker, Internal storage)
 */
class DocumentStorageProvider(
    @JvmField val context: Context
) : CloudProvider2 {
    
    private val contentResolver: ContentResolver = context.contentResolver

    /**
     * Picks the folder (tree) grant with the newest persistedTime, so with several granted folders
     * only the latest counts; with none, the result is null.
     */
    override fun getAccount(): Any? {
        // The most recently granted folder permission
        return context.contentResolver.persistedUriPermissions
            .filter { DocumentsContract.isTreeUri(it.uri) }.maxByOrNull { it.persistedTime }
            ?.uri
    }

    override suspend fun resolveUri(uri: Uri): Result<Uri> {
        // Local URIs can be used as they are
        return Result.success(uri)
    }
    
    override suspend fun readFile(uri: Uri): Result<String> = withContext(Dispatchers.IO) {
        try {
            // openInputStream yields null when the provider cannot open the URI, and that null
            // becomes a failure. The whole document is decoded as UTF-8 into one string, so a
            // large file is held fully in memory.
            val text = contentResolver.openInputStream(uri)?.use { stream ->
                stream.bufferedReader(Charsets.UTF_8).readText()
            } ?: return@withContext Result.failure(
                IllegalArgumentException("Cannot open stream for URI: $uri")
            )
            Result.success(text)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * From Android 10 on this is true even with no folder granted, so a true result says nothing
     * about access to a given URI. Before that, the storage read permission decides.
     */
    override suspend fun isAuthenticated(): Boolean {
        // For local files, we're always "authenticated" if we have permission
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true // Scoped storage doesn't need permission checks per file
        } else {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    
    // Local storage needs no token: the session is usable when files may be read
    override suspend fun refreshAccessToken(): Boolean = isAuthenticated()

    // FileRenamer gives the new uri, or a failure in the form a Result holds
    override suspend fun renameFile(uri: Uri, newName: String): Result<Uri?> = withContext(Dispatchers.IO) {
        @Suppress("UNCHECKED_CAST")
        (Result.success(FileRenamer(uri, newName, this@DocumentStorageProvider, null).invokeSuspend(Unit)) as Result<Uri?>)
    }

    // Local files are read where they are; no copy is needed
    override suspend fun openStream(uri: Uri): Result<Uri> = Result.success(uri)

    override suspend fun getFileInfo(uri: Uri): Result<FileInfo> = withContext(Dispatchers.IO) {
        try {
            // fromSingleUri has no name for a file URI (the copy of a file another app hands over)
            // nor for a bare tree URI (a picked folder), which fromTreeUri reads as the tree's root.
            val documentFile = when {
                uri.scheme == "file" -> DocumentFile.fromFile(File(uri.path ?: ""))
                // The order matters here: a tree URI is also a content URI, so the tree check must
                // come before the single-document fallback.
                DocumentsContract.isTreeUri(uri) -> DocumentFile.fromTreeUri(context, uri)
                else -> DocumentFile.fromSingleUri(context, uri)
            }
                ?: return@withContext Result.failure(IllegalArgumentException("Invalid URI: $uri"))
            Result.success(documentFile.toFileInfo())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun writeFile(
        uri: Uri,
        content: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Truncation matters when overwriting: writing 3 bytes over a 10-byte document in plain
        // write mode could leave the old last 7 bytes behind.
        try {
            // Use "wt" mode to write (creates if missing)
            contentResolver.openOutputStream(uri, "wt")?.use { out ->
                out.write(content.toByteArray(Charsets.UTF_8))
            } ?: return@withContext Result.failure(
                IllegalStateException("Cannot open output stream for URI: $uri")
            )

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun uploadFile(
        parentIdOrPath: String,
        filename: String,
        content: String,
        mimeType: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Encodes with Kotlin's default UTF-8, matching readFile's decoding, and leaves all
        // create-or-overwrite logic to uploadBytes.
        uploadBytes(parentIdOrPath, content.toByteArray(), filename, mimeType)
    }

    /**
     * parentIdOrPath must be a URI string for a directory. The file named filename in it is
     * overwritten if present, else created with mimeType, and the written document's URI string is
     * the success value. For example, uploading notes.md into a folder that already holds notes.md
     * truncates and rewrites that document and returns its existing URI.
     */
    override suspend fun uploadBytes(
        parentIdOrPath: String,
        content: ByteArray,
        filename: String,
        mimeType: String
    ): Result<String> {
        return withContext(Dispatchers.IO) {
            try {
                val parentUri = Uri.parse(parentIdOrPath)
                // A single-document URI is accepted as parent only when it reports itself as a
                // directory, which is checked just below.
                val parentDocument = DocumentFile.fromTreeUri(context, parentUri)
                    ?: DocumentFile.fromSingleUri(context, parentUri)
                    ?: return@withContext Result.failure(IllegalArgumentException("Invalid parent URI"))

                if (!parentDocument.isDirectory) {
                    return@withContext Result.failure(IllegalArgumentException("Parent is not a directory"))
                }

                val existingFile = parentDocument.findFile(filename)
                if (existingFile != null && existingFile.exists()) {
                    // Overwrite existing file
                    try {
                        val truncatedStream = contentResolver.openOutputStream(existingFile.uri, "wt")
                        truncatedStream?.use { out ->
                            out.write(content)
                        } ?: return@withContext Result.failure(
                            IllegalStateException("Cannot open file for writing: $filename")
                        )
                    } catch (e: Exception) {
                        return@withContext Result.failure(e)
                    }
                    Result.success(existingFile.uri.toString())
                } else {
                    // Create new file
                    val newFile = parentDocument.createFile(mimeType, filename)
                        ?: return@withContext Result.failure(IllegalStateException("Failed to create file: $filename"))
                    
                    try {
                        // A freshly created document is empty, so the default write mode needs no
                        // truncation here, unlike the overwrite branch.
                        contentResolver.openOutputStream(newFile.uri)?.use { outputStream ->
                            outputStream.write(content)
                        } ?: return@withContext Result.failure(
                            IllegalStateException("Cannot open output stream for new file: $filename")
                        )
                    } catch (e: Exception) {
                        return@withContext Result.failure(e)
                    }
                    Result.success(newFile.uri.toString())
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Tries the DocumentFile delete first and, only if that reports false, a raw content-resolver
     * delete. Success needs one of them to remove something; otherwise the result is a failure.
     */
    override suspend fun deleteFile(uri: Uri): Result<Unit> {
        return withContext(Dispatchers.IO) {
            try {
                // Try as DocumentFile
                val documentFile = when {
                    uri.scheme == "file" -> DocumentFile.fromFile(File(uri.path ?: ""))
                    DocumentsContract.isTreeUri(uri) -> DocumentFile.fromTreeUri(context, uri)
                    else -> DocumentFile.fromSingleUri(context, uri)
                }
                
                if (documentFile != null && documentFile.delete()) {
                    return@withContext Result.success(Unit)
                }
                
                // Fall back to the content resolver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // delete returns the number of rows removed, so 0 means the provider found
                    // nothing to delete.
                    val deleted = contentResolver.delete(uri, null, null) > 0
                    if (deleted) {
                        return@withContext Result.success(Unit)
                    }
                }
                
                Result.failure(IllegalStateException("Cannot delete file: $uri"))
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Returns every child of the tree, folders and non-Markdown files included, since no filter on
     * name or extension is applied. A URI that is not a readable directory gives an empty list,
     * not a failure.
     */
    override suspend fun listMarkdownFiles(uri: Uri): Result<List<FileInfo>> {
        return withContext(Dispatchers.IO) {
            try {
                val documentFile = DocumentFile.fromTreeUri(context, uri)
                
                if (documentFile == null || !documentFile.isDirectory) {
                    return@withContext Result.success(emptyList())
                }
                
                Result.success(documentFile.listFiles().map { child ->
                    child.toFileInfo()
                })
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Builds a FileInfo from the document's name (or Unknown), a readable path, size, modified
     * time and directory flag. The path comes from the URI path for file URIs, from a display-name
     * query for content URIs, and from the whole URI string otherwise. It falls back to the URI
     * string when the query fails or finds nothing, so a listing makes one query per child.
     */
    fun DocumentFile.toFileInfo(): FileInfo {
        val uri = this.uri
        return FileInfo(
            uri,
            this.name ?: "Unknown",
            try {
                // Try to get a more user-friendly path
                when (uri.scheme) {
                    "file" -> uri.path
                    "content" -> {
                        // For content URIs, try to get display name
                        contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                // getColumnIndex gives -1 when the provider lacks the column,
                                // which this check turns into null and so into the URI-string
                                // fallback.
                                val nameIndex = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
                                if (nameIndex >= 0) cursor.getString(nameIndex) else null
                            } else null
                        }
                    }
                    else -> uri.toString()
                }
            } catch (e: Exception) {
                null
            } ?: uri.toString(),
            this.length(),
            this.lastModified(),
            this.isDirectory
        )
    }
}
