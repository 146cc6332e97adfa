/*
 * Searches a GitLab project's tree on one branch on the IO dispatcher, using the provider's store,
 * which must be a GitLabApiClient or the cast throws.
 */
package app.cloud

import com.drasabex.app.data.GitLabContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun gitLabRepoLoader(
    source: GitLabStorageProvider,
    projectId: String,
    branch: String,
): Result<List<GitLabContent>> =
    withContext(Dispatchers.IO) {
        val gitLab = source.store as GitLabApiClient
        SearchGitLabTree(gitLab, projectId, branch).search()
    }
