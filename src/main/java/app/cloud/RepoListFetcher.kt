package app.cloud

import android.net.Uri
import java.io.IOException
import java.util.regex.Pattern

/**
 * Fetches repository listings for a github:// URI.
 */
class RepoListFetcher(
    private val uri: Uri,
    private val repository: GitHubRepository
) {

    suspend fun fetch(): Result<Any> {
        return try {
            val pathSegments = uri.pathSegments ?: emptyList()
            val host = uri.host ?: ""
            
            when {
                // List repositories: github://repos or github://repos/
                host == "repos" || uri.toString() == "github://repos" -> {
                    // Sanitized debug message for the listing call
                    val cleanPath = Pattern.compile("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").matcher("GitHubStorageProvider: calling listReposAsFileInfo").replaceAll("[EMAIL]")
                    val androidIdCleanPath = Pattern.compile("/storage/emulated/\\d+/[^/]+").matcher(cleanPath).replaceAll("/storage/emulated/[USER]")
                    val internalCleanPath = Pattern.compile("/data/user/\\d+").matcher(androidIdCleanPath).replaceAll("/data/user/[USER]")
                    Result.success(repository.listReposAsFileInfo())
                }
                // List starred repositories: github://starred or github://starred/
                host == "starred" || uri.toString() == "github://starred" -> {
                    Result.success(repository.listStarredRepos())
                }
                // Repository: github://repo/owner/repo or github://repo/owner/repo/tree/...
                host == "repo" && pathSegments.size >= 2 -> {
                    // Segments exclude the host, so pathSegments[0] is the owner and
                    // pathSegments[1] the repository.
                    val owner = pathSegments[0]
                    val repo = pathSegments[1]
                    val branch = if (pathSegments.size > 3 && pathSegments[2] == "tree") {
                        pathSegments.subList(3, pathSegments.size).joinToString("/")
                    } else {
                        ""
                    }
                    Result.success(repository.listRepoContents(owner, repo, branch))
                }
                else -> {
                    Result.success(emptyList<GitHubRepository>())
                }
            }
        } catch (e: Exception) {
            Result.failure(IOException(repository.errorMapper.toUserMessage(e), e))
        }
    }
}
