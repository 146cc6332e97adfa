/*
 * Runs a GitHub repository search for one key on the IO dispatcher, using the repository's
 * fallback as the client.
 */
package app.cloud

import com.drasabex.app.data.GitHubRepo
import com.drasabex.app.data.PagedResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper class for wrapping coroutine fetch calls from [GitRepository].
 */
internal class ItemFetchCoroutine(
    private val repo: GitHubRepository,
    private val key: String
) {
    suspend fun fetch(): PagedResult<GitHubRepo> {
        // repo.fallback must be a GitHubClient, or this cast throws ClassCastException.
        val client = repo.fallback as GitHubClient
        val fetcher = GitHubSearchCall(client, key)
        return withContext(Dispatchers.IO) { fetcher.search() }
    }
}
