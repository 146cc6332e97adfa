/*
 * Looks up one file in a GitLab project at ref HEAD through the repository files API and turns the
 * JSON reply into a GitLabContent blob entry. Before building the request, it waits on the
 * client's connection gate and network check.
 */
package app.cloud

import com.drasabex.app.data.GitLabContent
import java.net.URLEncoder
import org.json.JSONObject

class GitLabContentFetcher(
    private val provider: GitLabApiClient,
    private val filePath: String,
    private val projectId: String
) {
    suspend fun fetch(): GitLabContent {
        provider.connectionGate.acquire()
        provider.checkNetwork()

        // URLEncoder turns spaces into '+' and slashes into %2F, so "docs/a b.md" becomes
        // "docs%2Fa%20b.md" once '+' is replaced.
        val encodedPath = URLEncoder.encode(filePath, "UTF-8").replace("+", "%20")
        val url = "https://gitlab.com/api/v4/projects/$projectId/repository/files/$encodedPath?ref=HEAD"
        val body = provider.fetchBody(url)
        val obj = JSONObject(body)
        return GitLabContent(
            name = obj.getString("file_name"),
            path = obj.getString("file_path"),
            id = obj.getString("blob_id"),
            type = "blob",
            size = obj.optLong("size", 0)
        )
    }
}
