/*
 * Resolves a URI path of owner, repo and file path into file metadata, fetching with retry. Every
 * failure, including the URI checks, becomes a Result holding an IOException with a user-facing
 * message.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo
import java.io.IOException

class GitHubFileFetcher(private val uri: Uri, private val client: GitHubRepository) {
    suspend fun fetch(): Result<FileInfo> =
        try {
            val segments = uri.pathSegments ?: throw IllegalArgumentException("Invalid URI")
            if (segments.size < 3) throw IllegalArgumentException("Invalid file URI: $uri")
            val owner = segments[0]
            val repo = segments[1]
            // For example, the path a/b/docs/x.md gives owner a, repo b and path docs/x.md.
            val path = segments.subList(2, segments.size).joinToString("/")
            val contents = client.dispatcher.withRetry { RepoFileFetch(client, owner, repo, path).fetch() }
            // Only the first returned entry is converted, and an empty list becomes a not-found
            // failure.
            if (contents.isNotEmpty()) {
                Result.success(GitHubRepository.toFileInfo(contents[0], owner, repo))
            } else Result.failure(IOException("File not found: $path"))
        } catch (e: Exception) {
            Result.failure(IOException(app.calendar.style.CalendarItemStyle.toUserMessage(e), e))
        }
}
