package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LoadItemTask runs the load for [key] through the store's API client on the IO dispatcher.
 */
internal class LoadItemTask(
    private val store: DropboxStorageProvider,
    private val key: String,
) {
    /**
     * Only the store's apiClient is handed on; the call runs on the IO dispatcher and its result
     * is returned as is.
     */
    suspend fun load() = withContext(Dispatchers.IO) {
        ItemLoaderFunction(store.apiClient, key)
    }
}
