/*
 * Loads one GitLab project on the IO dispatcher; errors from the fetcher come back as a failed
 * Result.
 */
package app.cloud

import com.drasabex.app.data.GitLabRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for wrapping coroutine load calls from [SourceRepository].
 */
internal class ProjectLoadCoroutine(
    private val repo: GitLabStorageProvider,
    private val projectId: String
) {
    suspend fun load(): Result<GitLabRepo> {
        // The cast runs before runCatching, so a store that is not a GitLabApiClient throws.
        val client = repo.store as GitLabApiClient
        val fetcher = GitLabProjectFetcher(client, projectId)
        return withContext(Dispatchers.IO) { runCatching { fetcher.fetch() } }
    }
}
