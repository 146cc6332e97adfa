/*
 * Returns the repository's searchRepos result for arguments 50 and 1 unchanged.
 */
package app.cloud

import com.drasabex.app.data.PagedResult

internal class LocalFileRefresher(
    private val githubRepository: GitHubRepository,
) {
    suspend fun refresh(): PagedResult<GitHubRepo> {
        return githubRepository.searchRepos(50, 1)
    }
}
