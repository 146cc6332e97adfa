/*
 * Runs a Dropbox upload job for one local file on the IO dispatcher; the cast throws
 * ClassCastException if the file service is another type.
 */
package app.cloud

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxFileUploader(private val client: GitHubClient, private val remotePath: String, private val localFile: File) {
    suspend fun upload() {
        withContext(Dispatchers.IO) {
            DropboxUploadJob(client.fileService as DropboxFileService, remotePath, localFile).run()
        }
    }
}
