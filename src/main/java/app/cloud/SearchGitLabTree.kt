package app.cloud

import com.drasabex.app.data.GitLabContent
import org.json.JSONArray
import java.net.URLEncoder
import java.util.Locale

/**
 * Searches a GitLab project's files by name: its whole tree (recursive, page by page), keeping the
 * first 50 entries whose name holds the query, ignoring case (as gitHubTreeSearch does for GitHub).
 */
class SearchGitLabTree(
    private val gitLab: GitLabApiClient,
    private val projectId: String,
    private val query: String,
) {
    /**
     * A thrown error becomes a failed Result instead of reaching the caller.
     */
    suspend fun search(): Result<List<GitLabContent>> = runCatching {
        val needle = query.lowercase(Locale.ROOT)
        val found = mutableListOf<GitLabContent>()
        var page = 1
        while (found.size < 50) {
            // Every page passes the client's connection gate before its request.
            gitLab.connectionGate.acquire()
            gitLab.checkNetwork()
            // The project id is URL-encoded, so "group/project" is sent as "group%2Fproject".
            val url = "https://gitlab.com/api/v4/projects/${URLEncoder.encode(projectId, "UTF-8")}/repository/tree?recursive=true&per_page=100&page=$page"
            val entries = JSONArray(gitLab.fetchBody(url))
            for (i in 0 until entries.length()) {
                val content = gitLab.parseContent(entries.getJSONObject(i))
                // The size check keeps the list at 50 even partway through a page.
                if (content.name.lowercase(Locale.ROOT).contains(needle) && found.size < 50) found.add(content)
            }
            // A page of fewer than 100 entries is the last one. A tree of exactly 100 costs one
            // more, empty request.
            if (entries.length() < 100) break
            page++
        }
        found
    }
}
