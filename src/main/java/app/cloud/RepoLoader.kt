/*
 * Fetches OneDrive text for a key on the IO dispatcher by delegating to OneDriveTextFetcher.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepoLoader(
    private val loader: OneDriveDownloader2,
    private val key: String,
) {

    suspend fun load() = withContext(Dispatchers.IO) {
        OneDriveTextFetcher(loader, key).fetch()
    }
}
