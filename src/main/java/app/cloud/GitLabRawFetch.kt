/*
 * Fetches raw content for a ref, path and projectId through the session from getAuthSession, cast
 * to GitHubClient.
 */
package app.cloud

class GitLabRawFetch(
    private val repository: GitHubRepository,
    private val path: String,
    private val projectId: String,
    private val ref: String
) {
    private suspend fun fetch(): String? {
        return (repository.getAuthSession() as GitHubClient).fetchRaw(ref, path, projectId)
    }
}
