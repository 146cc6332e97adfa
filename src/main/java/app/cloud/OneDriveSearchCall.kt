package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OneDriveSearchCall(
    private val repository: OneDriveRepository,
    private val query: String
) {

    /**
     * Runs the blocking HttpURLConnection request on the IO dispatcher. At most 50 results are
     * requested from the server.
     */
    suspend fun search(): Any {
        val listing = OneDriveSearchRequest(
            client = repository.client,
            query = query,
            limit = 50
        )
        val results = withContext(Dispatchers.IO) { listing.search() }
        return results
    }
}
