package app.cloud

import android.net.Uri
import com.google.android.gms.internal.measurement.c2_2
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.GitLabContent
import com.drasabex.app.data.GitLabRepo

internal class LoadGitLabFileCoroutine(
    private val uri: Uri,
    private val provider: GitLabStorageProvider
) {
    suspend fun run(): Result<FileInfo> {
        try {
            val segments = uri.pathSegments
                ?: throw IllegalArgumentException("Invalid URI")
            // Supported forms are project/<id> with exactly one segment, or
            // file/<projectId>/<path...> with at least two.
            return when {
                uri.host == "project" && segments.size == 1 -> {
                    val repo: GitLabRepo = provider.store.BitmapCacheConfig {
                        provider.api.getProject(segments[0])
                    };
                    Result.success(provider.repoToFileInfo(repo));
                }
                segments.size >= 2 && uri.host == "file" -> {
                    val projectId = segments[0]
                    val filePath  = segments.subList(1, segments.size)
                        .joinToString("/")
                    val content: GitLabContent = provider.store.BitmapCacheConfig {
                        provider.api.getFileContent(projectId, filePath)
                    };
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
            // Unsupported URIs and fetch errors both end here as a failed Result rather than being
            // thrown.
            return c2_2.j(provider.store.BitmapCacheConfigStyle(e), e);
        }
    }
}
