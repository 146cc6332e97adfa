/*
 * Searches GitLab projects the user is a member of, most recently updated first, and returns at
 * most 30 as a single page with no next page.
 */
package app.cloud

import com.drasabex.app.data.GitLabRepo
import com.drasabex.app.data.PagedResult
import org.json.JSONArray
import java.net.URLEncoder

suspend fun gitLabProjectSearch(
    client: GitLabApiClient,
    query: String,
): PagedResult<GitLabRepo> {
    // The gate is taken before the network check, so a slot is used even when the device is
    // offline.
    client.connectionGate.acquire()
    client.checkNetwork()
    // The query is URL-encoded so spaces or "&" cannot break the query string.
    val encodedQuery = URLEncoder.encode(query, "UTF-8")
    val url =
        "https://gitlab.com/api/v4/projects?search=$encodedQuery&membership=true&order_by=updated_at&sort=desc&per_page=30"
    val response = client.fetchBody(url)
    val array = JSONArray(response)
    val repos =
        (0 until array.length()).map { index ->
            client.parseRepo(array.getJSONObject(index))
        }
    return PagedResult(repos, null)
}
