/*
 * Fetches starred projects, with arguments 50 and 1, through the provider's store cast to
 * GitLabApiClient.
 */
package app.cloud

class GitLabPageLoader(
    private val store: GitLabStorageProvider
) {
    suspend fun load() = (store.store as GitLabApiClient).fetchStarredProjects(50, 1)
}
