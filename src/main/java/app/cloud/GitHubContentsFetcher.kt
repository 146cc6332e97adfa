/*
 * Lists the entries at a path in a GitHub repository through the contents API. It reuses the
 * client's cached body if there is one, otherwise it waits on the reporter, checks the network,
 * fetches the body and caches it. The entries are then ordered through FileSortComparator.
 */
package app.cloud

import com.drasabex.app.data.GitHubContent
import org.json.JSONArray
import org.json.JSONObject

internal class GitHubContentsFetcher(
    private val client: GitHubClient,
    private val owner: String,
    private val repo: String,
    private val path: String,
) {
    suspend fun fetch(): List<GitHubContent> {
        // An empty path gives the repository root, ".../contents"; "docs" gives
        // ".../contents/docs".
        val pathSuffix = if (path.isNotEmpty()) "/$path" else ""
        val url = "https://api.github.com/repos/$owner/$repo/contents$pathSuffix"
        val json = client.getCachedValue(url) ?: run {
            client.reporter.acquire()
            client.requireNetwork()
            client.getJson(url).also { client.cacheValue(url, it) }
        }
        val trimmed = json.trimStart()
        // An array body is parsed entry by entry; any other body is treated as one object.
        val results = if (trimmed.startsWith("[")) {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                client.parseContent(array.getJSONObject(i))
            }
        } else {
            listOf(client.parseContent(JSONObject(json)))
        }
        // The key is false for "dir" entries and true otherwise; 2 is passed through unchanged.
        return results.sortedWith(FileSortComparator(compareBy<GitHubContent> { it.type != "dir" }, 2) as Comparator<GitHubContent>)
    }
}
