package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for wrapping coroutine load calls from [SourceRepository].
 */
internal class ProjectLoadCoroutine(
    private val repo: SourceRepository,
    private val projectId: String
) {
    suspend fun load(): Result<GitLabProject> {
        val client = repo.dataSource
        val fetcher = GitLabProjectFetcher(client, projectId)
        // The project fetch runs on the IO dispatcher so the caller's thread is not blocked.
        return withContext(Dispatchers.IO, fetcher)
    }
}
