/*
 * Fetches a project's GitLab v4 metadata as a GitLabRepo. A cached body skips the network;
 * otherwise it passes the connection gate and network check, fetches, and caches by URL.
 */
package app.cloud

import com.drasabex.app.data.GitLabRepo
import org.json.JSONObject

class GitLabProjectFetcher(
    private val provider: GitLabApiClient,
    private val projectId: String
) {
    suspend fun fetch(): GitLabRepo {
        val url = "https://gitlab.com/api/v4/projects/$projectId"
        val body = provider.getCachedBody(url) ?: run {
            provider.connectionGate.acquire()
            provider.checkNetwork()
            val fetched = provider.fetchBody(url)
            provider.putCache(url, fetched)
            fetched
        }
        return provider.parseRepo(JSONObject(body))
    }
}
