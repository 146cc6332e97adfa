/*
 * Fetches a file's content from a GitHub repository by owner, repo and path, running the API call
 * on the IO dispatcher and returning its Result as is.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GitHubFileFetch internal constructor(
    private val repository: GitHubRepository,
    private val owner: String,
    private val repo: String,
    private val path: String
) : suspend () -> Result<String> {
    override suspend fun invoke(): Result<String> {
        return withContext(Dispatchers.IO) {
            repository.api.getFileContent(owner, repo, path)
        }
    }

}
