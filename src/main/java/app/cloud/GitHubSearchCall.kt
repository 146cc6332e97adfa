/*
 * Runs one GitHub repository search. It first acquires the client's reporter and requires network,
 * then sends the URL-encoded query sorted by last update. Each returned item is parsed into a
 * repository, and the whole list comes back as one page.
 */
package app.cloud

import com.drasabex.app.data.GitHubRepo
import com.drasabex.app.data.PagedResult
import java.net.URLEncoder

class GitHubSearchCall(
    private val client: GitHubClient,
    private val query: String,
) {

    suspend fun search(): PagedResult<GitHubRepo> {
        client.reporter.acquire()
        client.requireNetwork()

        val encodedQuery = URLEncoder.encode(query, "UTF-8")
        val json = client.getJson(
            "https://api.github.com/search/repositories?q=$encodedQuery&sort=updated&per_page=30"
        )

        val items = org.json.JSONObject(json).getJSONArray("items")
        val repos = mutableListOf<GitHubRepo>()
        for (i in 0 until items.length()) {
            repos.add(client.parseRepo(items.getJSONObject(i)))
        }
        // Only the first 30 matches are requested, and no next page is offered.
        return PagedResult(items = repos, nextPage = null)
    }
}
