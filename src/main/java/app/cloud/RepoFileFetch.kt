/*
 * Fetches repository contents for an owner, repo and path on the IO dispatcher. It hands the
 * repository's fallback, cast to GitHubClient, to GitHubContentsFetcher.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepoFileFetch(
    private val source: GitHubRepository,
    private val owner: String,
    private val repo: String,
    private val path: String
) {

    suspend fun fetch() = withContext(Dispatchers.IO) {
        GitHubContentsFetcher(
            source.fallback as GitHubClient,
            owner,
            repo,
            path
        ).fetch()
    }
}
