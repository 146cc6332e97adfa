/*
 * Fetches a OneDrive file's text on the IO dispatcher by delegating to OneDriveTextFetcher, with
 * the provider's fileCache as its client.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneDriveTextFetchCall(
    private val client: OneDriveStorageProvider,
    private val filePath: String
) {
    suspend fun fetch(): String =
        withContext(Dispatchers.IO) {
            OneDriveTextFetcher(client.fileCache, filePath).fetch()
        }
}
