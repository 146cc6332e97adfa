package app.cloud

internal class GitLabProjectLoader(
    private val client: GitLabApiClient,
    private val projectPath: String,
) {
    /**
     * Returns whatever fetchProject gives, null included.
     */
    suspend fun load(): GitLabProject? {
        return client.fetchProject(projectPath)
    }
}
