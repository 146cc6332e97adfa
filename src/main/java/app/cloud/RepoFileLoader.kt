package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepoFileLoader(
    private val client: CloudSession,
    private val path: String,
    private val branch: String
) {
    suspend fun load(): List<RepoFile> =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher; the cast fails with ClassCastException if repoService is
            // not a RepoFileService.
            GitLabTreeFetcher(client.repoService as RepoFileService, branch, path).fetch()
        }
}
