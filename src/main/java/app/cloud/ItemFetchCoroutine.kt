package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for wrapping coroutine fetch calls from [GitRepository].
 */
internal class ItemFetchCoroutine(
    private val repo: GitRepository,
    private val key: String
) {
    suspend fun fetch(): Result<String> {
        val client = repo.dataSource
        val fetcher = GitHubSearchCall(client, key)
        // The GitHub search runs on the IO dispatcher so the caller's thread is not blocked.
        return withContext(Dispatchers.IO, fetcher)
    }
}
