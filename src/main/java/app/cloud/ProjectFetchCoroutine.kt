/*
 * Fetches GitLab content on the IO dispatcher, returning errors as a failed Result.
 */
package app.cloud

import com.drasabex.app.data.GitLabContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for wrapping coroutine fetch calls from [SourceRepository].
 */
internal class ProjectFetchCoroutine(
    private val repo: GitLabStorageProvider,
    private val projectId: String,
    private val driveId: String
) {
    suspend fun fetch(): Result<GitLabContent> {
        // repo.store must be a GitLabApiClient; the cast sits outside runCatching, so a wrong type
        // throws instead of failing the Result.
        val client = repo.store as GitLabApiClient
        val fetcher = GitLabContentFetcher(client, driveId, projectId)
        return withContext(Dispatchers.IO) { runCatching { fetcher.fetch() } }
    }
}
