package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the repo's contents at the given ref on the IO dispatcher.
class RepoContentLoader(
    private val repository: GitHubRepository,
    private val owner: String,
    private val repo: String,
    private val ref: String,
) {
    suspend fun load(): Any {
        val client = repository.api as GitHubClient
        // The contents fetch is blocking, so it runs on the IO dispatcher rather than the caller's
        // context.
        return withContext(Dispatchers.IO) {
            client.fetchContents(ref, owner, repo)
        }
    }
}
