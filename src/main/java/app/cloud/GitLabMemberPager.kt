/*
 * Loads one page of the GitLab projects the user is a member of, most recently updated first. It
 * uses the client's cached body if there is one, otherwise it acquires the connection gate, checks
 * the network, fetches the body and caches it.
 */
package app.cloud

import com.drasabex.app.data.GitLabRepo
import com.drasabex.app.data.PagedResult
import org.json.JSONArray

internal class GitLabMemberPager(
    private val client: GitLabApiClient,
    private val perPage: Int,
    private val page: Int,
) {
    suspend fun load(): PagedResult<GitLabRepo> {
        val url =
            "https://gitlab.com/api/v4/projects?membership=true&order_by=updated_at&sort=desc&per_page=$perPage&page=$page"
        val json = client.getCachedBody(url) ?: run {
            client.connectionGate.acquire()
            client.checkNetwork()
            client.fetchBody(url).also { client.putCache(url, it) }
        }
        val arr = JSONArray(json)
        val repos = (0 until arr.length()).map { client.parseRepo(arr.getJSONObject(it)) }
        // A full page implies more may follow. With perPage 20, 20 results give page+1 and 19 give
        // null.
        val next = if (repos.size == perPage) page + 1 else null
        return PagedResult(repos, next)
    }
}
