/*
 * Lists a GitLab project path through the provider's executor and keeps folders and markdown
 * files. Each kept entry is converted to file info, and any exception becomes a failed Result.
 */
package app.cloud

import app.retry.NetworkRetryHelper
import com.drasabex.app.data.GitLabContent

class GitLabFileListing(
    private val api: GitLabStorageProvider,
    private val path: String,
    private val projectId: String
) {

    suspend fun list(): Result<List<Any>> {
        return try {
            val contents: List<GitLabContent> = api.api.execute { RepoFileLoader(api.store as GitLabApiClient, path, projectId).load() }
            // Entries of type "tree" are kept as folders. The extension is lowercased before the
            // check, so "notes.MD" is checked as "md". A name with no dot is checked as an empty
            // extension.
            val filtered = contents.filter { it.type == "tree" || it.name.substringAfterLast('.', "").lowercase() in GitLabStorageProvider.MARKDOWN_EXTENSIONS }
            Result.success(filtered.map { api.contentToFileInfo(it, path) })
        } catch (e: Exception) {
            // Failures are reported with the executor's message for the error
            Result.failure(Exception(NetworkRetryHelper.errorMessage(e), e))
        }
    }
}
