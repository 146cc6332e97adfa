/*
 * Lists GitLab entries at a path on a branch by running GitLabTreeFetcher on the IO dispatcher;
 * the fetcher takes branch before path.
 */
package app.cloud

import com.drasabex.app.data.GitLabContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepoFileLoader(
    private val client: GitLabApiClient,
    private val path: String,
    private val branch: String
) {
    suspend fun load(): List<GitLabContent> =
        withContext(Dispatchers.IO) {
            GitLabTreeFetcher(client, branch, path).fetch()
        }
}
