package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the load for [key] from [store] on the IO dispatcher.
 */
private class LoadContentTask(
    private val store: OneDriveDownloader2,
    private val key: String
) {
    /**
     * The result is whatever OneDriveMetadataLoader(store, key) returns, produced off the caller's
     * thread.
     */
    suspend fun load() = withContext(Dispatchers.IO) {
        OneDriveMetadataLoader(store, key).load()
    }
}
