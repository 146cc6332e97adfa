/*
 * Turns a GitLab URI into a FileInfo, choosing the lookup by host and path length. The "project"
 * host with one segment loads project metadata. The "file" host with a project id and a path
 * fetches file metadata. Each lookup runs inside provider.api.execute and unwraps its Result with
 * getOrThrow, so every failure becomes an exception. The outer catch converts all of them in one
 * place.
 */
package app.cloud

import android.net.Uri
import app.retry.NetworkRetryHelper
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitLabContent
import com.drasabex.app.data.GitLabRepo
import java.io.IOException

internal class LoadGitLabFileCoroutine(
    private val uri: Uri,
    private val provider: GitLabStorageProvider
) {
    suspend fun run(): Result<FileInfo> {
        try {
            val segments = uri.pathSegments
                ?: throw IllegalArgumentException("Invalid URI")
            return when {
                uri.host == "project" && segments.size == 1 -> {
                    val repo: GitLabRepo = provider.api.execute {
                        ProjectLoadCoroutine(provider, segments[0]).load().getOrThrow()
                    };
                    Result.success(provider.repoToFileInfo(repo));
                }
                segments.size >= 2 && uri.host == "file" -> {
                    val projectId = segments[0]
                    // A file-host URI with path /42/src/main.kt gives projectId "42" and filePath
                    // "src/main.kt".
                    val filePath  = segments.subList(1, segments.size)
                        .joinToString("/")
                    val content: GitLabContent = provider.api.execute {
                        ProjectFetchCoroutine(provider, projectId, filePath).fetch().getOrThrow()
                    };
                    // A missing size becomes 0. The time is taken when the file is loaded.
                    Result.success(
                        FileInfo(
                            uri  = uri,
                            name = content.name,
                            path = content.path,
                            size = content.size ?: 0L,
                            System.currentTimeMillis(),
                            false
                        )
                    )
                }
                else -> throw IllegalArgumentException("Invalid GitLab file URI: $uri")
            }
        } catch (e: Exception) {
            // Every failure, including the bad-shape IllegalArgumentException, is wrapped in an
            // IOException whose message comes from describeError.
            return Result.failure(IOException(NetworkRetryHelper.describeError(e), e));
        }
    }
}
