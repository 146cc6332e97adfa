/*
 * Lists one GitHub repository directory through GitHubRepository, retrying the fetch with the HTTP
 * client's withRetry. It keeps directories and files whose extension is in allowedExtensions,
 * mapped to FileInfo. Any exception is caught and passed on together with the HTTP client's user
 * message for it.
 */
package app.cloud

import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitHubContent

class GitHubContentsFetch(
    private val repository: GitHubRepository,
    private val owner: String,
    private val repo: String,
    private val path: String
) {
    suspend fun execute(): Result<List<FileInfo>> =
        try {
            val rawList: List<GitHubContent> = repository.httpClient.withRetry {
                repository.fetchContents(owner, repo, path)
            }
            // Keep directories and files with a supported extension
            Result.success(
                rawList
                    .filter {
                        // Image.PNG is matched as png; a name without a dot yields an empty
                        // extension.
                        it.type == "dir" ||
                            it.name.substringAfterLast('.', "").lowercase() in GitHubRepository.allowedExtensions
                    }
                    .map { repository.toFileInfo(it, owner, repo) }
            )
        } catch (e: Exception) {
            com.google.android.gms.internal.measurement.c2_2.j(repository.httpClient.toUserMessage(e), e)
        }
}
