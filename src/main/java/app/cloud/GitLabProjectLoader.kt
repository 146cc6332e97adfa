/*
 * Fetches a single GitLab project by path through the client; the result may be null.
 */
package app.cloud

import com.drasabex.app.data.GitLabRepo

internal class GitLabProjectLoader(
    private val client: GitLabApiClient,
    private val projectPath: String,
) {
    suspend fun load(): GitLabRepo? {
        return client.fetchProject(projectPath)
    }
}
