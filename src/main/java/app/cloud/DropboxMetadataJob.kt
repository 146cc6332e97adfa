/*
 * Reads the text at a Dropbox path through the holder's API client, running the read on the IO
 * dispatcher.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxMetadataJob(
    private val holder: DropboxStorageProvider,
    private val path: String,
) {
    suspend fun execute(): String {
        val client = holder.apiClient
        return withContext(Dispatchers.IO) {
            DropboxReadText(client, path).readText()
        }
    }
}
