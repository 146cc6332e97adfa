/*
 * Wraps the GitLab REST API. fetchBody sends an authenticated GET and turns each error status into
 * an IOException. A keyed in-memory body cache with a two-minute lifetime sits beside it, and
 * callers fill and read it through putCache and getCachedBody, since fetchBody never consults it.
 * The parse methods turn JSON objects into GitLabRepo and GitLabContent. The paging, search and
 * fetch methods pass this client to helpers that use the gate, checkNetwork, fetchBody and the
 * parsers.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.drasabex.app.data.GitLabContent
import com.drasabex.app.data.GitLabRepo
import com.drasabex.app.data.PagedResult
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GitLabApiClient(
    internal val context: GitLabAuthManager,
    val connectionGate: RequestRateLimiter,
    private val networkMonitor: NetworkMonitor,
) : GitLabApi {
    /**
     * Each entry pairs the time it was stored with the body, so getCachedBody can age it out.
     */
    private val cache =
        BitmapLruCache<String, Pair<Long, String>>(100)
    /**
     * The pattern needs milliseconds and a literal Z read as UTC. A timestamp without milliseconds
     * fails to parse, and parseRepo then uses the current time.
     */
    private val isoDateFormat =
        SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US,
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

    fun putCache(
        key: String,
        value: String,
    ) {
        cache.put(key, Pair(System.currentTimeMillis(), value))
    }

    @Throws(IOException::class)
    fun checkNetwork() {
        // Runs before any request, so offline callers get an IOException without waiting on the
        // 8-second timeouts.
        if (!networkMonitor.isOnline()) {
            throw IOException("No network connection")
        }
    }

    @Throws(IOException::class)
    fun fetchBody(url: String): String {
        val connection =
            FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpURLConnection
        return try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.connectTimeout = 8000
            connection.readTimeout = 8000

            // The token is read from preferences on every call, so a new or cleared token applies
            // to the next request. With no token, the method throws before the request is sent.
            val accessToken =
                (context.tokenStore as GitLabTokenStore).preferences.getString(
                    "access_token",
                    null,
                )
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer $accessToken")
            } else {
                throw IOException("Not authenticated with GitLab")
            }

            val status = connection.responseCode
            // The error body is kept so an unlisted status can carry it in its message. A missing
            // error stream gives "".
            val body =
                if (status in 200..299) {
                    connection.inputStream.bufferedReader().readText()
                } else {
                    connection.errorStream?.bufferedReader()?.readText() ?: ""
                }

            // A status such as 429 falls to the last branch and becomes "API error (429): "
            // followed by the body.
            when (status) {
                in 200..299 -> body
                401 -> throw IOException("Authentication failed - token may be invalid")
                403 -> throw IOException("Access forbidden or rate limit exceeded")
                404 -> throw IOException("Resource not found")
                in 500..599 -> throw IOException("GitLab server error - please try again later")
                else -> throw IOException("API error ($status): $body")
            }
        } finally {
            // Runs on success and on every throw, including the missing-token case.
            connection.disconnect()
        }
    }

    fun clearCache() = cache.evictAll()

    fun getCachedBody(key: String): String? {
        val cached = cache.get(key) ?: return null
        // An entry stored 90 seconds ago is returned. One stored 150 seconds ago is removed and
        // reported as a miss.
        val ttl = 2 * 60 * 1000L
        return if (System.currentTimeMillis() - cached.first < ttl) {
            cached.second
        } else {
            cache.remove(key)
            null
        }
    }

    @Throws(JSONException::class)
    fun parseContent(json: JSONObject): GitLabContent =
        GitLabContent(
            id = json.getString("id"),
            name = json.getString("name"),
            path = json.getString("path"),
            type = json.getString("type"),
            size = json.optLong("size", 0L),
        )

    @Throws(JSONException::class)
    fun parseRepo(json: JSONObject): GitLabRepo {
        val updatedAt =
            try {
                isoDateFormat.parse(json.getString("last_activity_at")) ?: Date()
            } catch (_: Exception) {
                Date()
            }
        return GitLabRepo(
            id = json.getLong("id"),
            name = json.getString("name"),
            fullName = json.getString("path_with_namespace"),
            description = json.optString("description", null)?.takeIf { it != "null" },
            visibility = json.getString("visibility"),
            defaultBranch =
                json.optString("default_branch", "main").takeIf { it != "null" }
                    ?: "main",
            updatedAt = updatedAt,
            owner = json.getJSONObject("namespace").getString("path"),
            starCount = json.optInt("star_count", 0),
        )
    }

    // ─── GitLabApi and the rest of the API ───────────────────────────────────

    override suspend fun fetchMemberProjects(perPage: Int, page: Int): PagedResult<GitLabRepo> =
        GitLabMemberPager(this, perPage, page).load()

    suspend fun fetchStarredProjects(perPage: Int, page: Int): PagedResult<GitLabRepo> =
        GitLabStarredPager(this, perPage, page).load()

    suspend fun searchProjects(query: String): PagedResult<GitLabRepo> = gitLabProjectSearch(this, query)

    suspend fun fetchProject(projectId: String): GitLabRepo = GitLabProjectFetcher(this, projectId).fetch()
}
