/*
 * Reads one project file through GitLabFileReader on the IO dispatcher; the cast throws unless the
 * provider's store is a GitLabApiClient.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GitLabFileFetcher(
    private val source: GitLabStorageProvider,
    private val projectId: String,
    private val filePath: String
) {
    suspend fun fetch(): String {
        val client = source.store as GitLabApiClient
        return withContext(Dispatchers.IO) {
            GitLabFileReader(client).read(filePath, projectId)
        }
    }
}
