/*
 * Maps a gitlab uri to one of three GitLab listings and wraps the list in a Result. An
 * unrecognized host, or "project" with no segments, yields an empty successful list. Exceptions
 * from the listing calls go to the catch branch.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo

// Picks the GitLab listing to load from the uri's host and path segments.
class ProjectUriLoader(
    private val uri: Uri,
    private val source: GitLabStorageProvider,
) {
    suspend fun load(): Result<List<FileInfo>> = try {
        val segments = uri.pathSegments ?: emptyList()
        val host = uri.host ?: ""
        val result = when {
            host == "projects" || uri.toString() == "gitlab://projects" -> {
                source.listProjects()
            }
            host == "starred" || uri.toString() == "gitlab://starred" -> {
                source.listMemberProjects()
            }
            host == "project" && segments.isNotEmpty() -> {
                val projectId = segments[0]
                val pathInProject = if (segments.size > 2 && segments[1] == "tree") {
                    segments.subList(2, segments.size).joinToString("/")
                } else ""
                source.listMarkdownFiles(projectId, pathInProject)
            }
            else -> emptyList()
        }
        Result.success(result)
    } catch (e: Exception) {
        com.google.android.gms.internal.measurement.c2_2.j(source.api.describeError(e), e)
    }
}
