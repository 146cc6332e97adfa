/*
 * Lists one directory of a GitLab repository tree, using the same cached-body-or-fetch sequence as
 * the project fetcher, and parses each array entry with the client's parseContent.
 */
package app.cloud

import com.drasabex.app.data.GitLabContent

class GitLabTreeFetcher(
    private val provider: GitLabApiClient,
    private val path: String,
    private val projectId: String
) {
    suspend fun fetch(): List<GitLabContent> {
        val encodedPath = if (path.isNotEmpty()) {
            java.net.URLEncoder.encode(path, "UTF-8")
        } else {
            ""
        }
        // An empty path omits the query so the API lists the root; "docs/img" is sent as
        // path=docs%2Fimg.
        val query = if (encodedPath.isNotEmpty()) "?path=$encodedPath" else ""
        val url = "https://gitlab.com/api/v4/projects/$projectId/repository/tree$query"

        val body = provider.getCachedBody(url) ?: run {
            provider.connectionGate.acquire()
            provider.checkNetwork()
            val fetched = provider.fetchBody(url)
            provider.putCache(url, fetched)
            fetched
        }

        val contentsArray = org.json.JSONArray(body)
        val contentsList = (0 until contentsArray.length()).map {
            provider.parseContent(contentsArray.getJSONObject(it))
        }
        
        // Folders (type "tree") sort first because false orders before true, then names sort
        // case-insensitively.
        return contentsList.sortedWith(compareBy<GitLabContent> { it.type != "tree" }.thenBy { it.name.lowercase() })
    }
}
