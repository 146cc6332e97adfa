package app.cloud

import com.drasabex.app.data.GitHubRepo
import com.drasabex.app.data.PagedResult

/** What GitHubRepository asks of the GitHub client (GitHubClient). */
interface GitHubApi {
    suspend fun fetchRepos(): PagedResult<GitHubRepo>
    /**
     * fullName is GitHub's "owner/name" form of a repository.
     */
    suspend fun fetchRepoMetadata(fullName: String): GitHubRepo
}
