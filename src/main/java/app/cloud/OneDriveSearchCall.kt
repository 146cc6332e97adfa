/*
 * Runs a OneDrive search for the query on the IO dispatcher, capped at 50 results, using the
 * provider's fileCache as the request client.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OneDriveSearchCall(
    private val repository: OneDriveStorageProvider,
    private val query: String
) {

    suspend fun search(): List<com.drasabex.app.data.FileInfo> {
        val listing = OneDriveSearchRequest(
            client = repository.fileCache,
            query = query,
            limit = 50
        )
        val results = withContext(Dispatchers.IO) { listing.search() }
        return results
    }
}
