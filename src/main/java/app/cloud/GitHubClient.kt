/*
 * Makes authenticated GET calls to the GitHub REST API and turns the JSON replies into repository
 * and content records. The repository list goes through a two-minute in-memory cache. On a miss it
 * waits on the rate limiter, checks connectivity, fetches with getJson and stores the body.
 * Single-repository metadata skips the cache. getJson needs a stored token and turns every non-2xx
 * status into an IOException.
 */
package app.cloud

import com.drasabex.app.data.GitHubContent
import com.drasabex.app.data.GitHubRepo
import com.drasabex.app.data.PagedResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for GitHub API interactions
 */
class GitHubClient(
    internal val auth: GitHubAuthManager,
    internal val reporter: RequestRateLimiter,
    private val network: NetworkMonitor
) : GitHubApi {

    // Memory-only cache of responses with the time they were stored
    private val cache = BitmapLruCache<String, Pair<Long, String>>(100)
    /**
     * The pattern expects a literal trailing Z, and the zone is set to UTC so those timestamps are
     * read as UTC rather than device time.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Throws IOException when offline, so callers stop before any connection is opened.
     */
    internal fun requireNetwork() {
        if (!network.isOnline()) {
            throw IOException("No network connection")
        }
    }

    /**
     * Opens a new connection on each call and disconnects it in the finally block, including when
     * a missing token or an error status throws.
     */
    suspend fun getJson(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/vnd.github+json")
            connection.setRequestProperty("X-GitHub-Api-Version", "2022-11-28")
            connection.connectTimeout = 8000
            connection.readTimeout = 8000

            // Authentication is required
            auth.store.getToken()?.let { token -> connection.setRequestProperty("Authorization", "Bearer $token") } ?: throw IOException("Not authenticated with GitHub")

            // Reading responseCode sends the request. The body then comes from the input stream on
            // 2xx, otherwise from the error stream, which yields an empty string when absent.
            val responseCode = connection.responseCode

            val response = if (responseCode in 200..299) {
                connection.inputStream.bufferedReader().readText()
            } else {
                connection.errorStream?.bufferedReader()?.readText() ?: ""
            }

            // Sanitize the response logging
            val sanitizedLog = "GitHub API GET $url -> $responseCode (${response.length} bytes)"
                .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
                .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
                .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")

            // Only 2xx returns a body. 422 and unlisted codes put the body in the message, so a
            // 409 gives "API error (409): " followed by the body.
            when (responseCode) {
                in 200..299 -> return response
                401 -> throw IOException("Authentication failed - token may be invalid")
                403 -> throw IOException("Access forbidden or rate limit exceeded")
                404 -> throw IOException("Resource not found")
                422 -> throw IOException("Validation error: $response")
                in 500..599 -> throw IOException("GitHub server error - please try again later")
                else -> throw IOException("API error ($responseCode): $response")
            }
        } finally {
            connection.disconnect()
        }
    }
    
    fun clearCache() = cache.evictAll()

    /**
     * An entry stored at time t is returned up to t+119999 ms. At t+120000 it is removed and null
     * is returned, so the caller refetches.
     */
    internal fun getCachedValue(key: String): String? {
        val entry = cache[key] ?: return null
        if (System.currentTimeMillis() - entry.first < 120000L) {
            return entry.second
        }
        cache.remove(key)
        return null
    }
    
    internal fun cacheValue(key: String, value: String) {
        cache.put(key, Pair(System.currentTimeMillis(), value))
    }
    
    /**
     * name, path, sha and type are required and throw JSONException if absent. A missing size
     * becomes 0, and the literal string "null" in either URL becomes Kotlin null.
     */
    internal fun parseContent(json: JSONObject): GitHubContent {
        return GitHubContent(
            name = json.getString("name"),
            path = json.getString("path"),
            sha = json.getString("sha"),
            size = json.optLong("size", 0),
            type = json.getString("type"),
            downloadUrl = json.optString("download_url", null)?.takeIf { it != "null" },
            htmlUrl = json.optString("html_url", null)?.takeIf { it != "null" }
        )
    }
    
    /**
     * If updated_at fails to parse, the current time is used. A missing default_branch becomes
     * "main", and the owner is the login inside the nested owner object.
     */
    internal fun parseRepo(json: JSONObject): GitHubRepo {
        val ownerJson = json.getJSONObject("owner")
        val updatedDate = try {
            dateFormat.parse(json.getString("updated_at")) ?: Date()
        } catch (e: Exception) {
            Date()
        }

        return GitHubRepo(
            id = json.getLong("id"),
            name = json.getString("name"),
            fullName = json.getString("full_name"),
            description = json.optString("description", null),
            isPrivate = json.getBoolean("private"),
            defaultBranch = json.optString("default_branch", "main"),
            updatedAt = updatedDate,
            owner = ownerJson.getString("login"),
            stargazersCount = json.optInt("stargazers_count", 0)
        )
    }

    // ─── GitHubApi ───────────────────────────────────────────────────────────

    /** The signed-in user's repositories, most recently updated first. */
    override suspend fun fetchRepos(): PagedResult<GitHubRepo> {
        val url = "https://api.github.com/user/repos?sort=updated&per_page=100"
        // The URL doubles as the cache key. Only successful bodies get cached, because getJson
        // throws on every other status.
        val json = getCachedValue(url) ?: run {
            reporter.acquire()
            requireNetwork()
            getJson(url).also { cacheValue(url, it) }
        }
        val array = JSONArray(json)
        val repos = (0 until array.length()).map { parseRepo(array.getJSONObject(it)) }
        // A full page signals more data: 100 repos give nextPage 2, while 37 give null.
        return PagedResult(items = repos, nextPage = if (repos.size == 100) 2 else null)
    }

    /**
     * Uncached, so every call takes a rate-limiter permit and makes a request.
     */
    override suspend fun fetchRepoMetadata(fullName: String): GitHubRepo {
        reporter.acquire()
        requireNetwork()
        return parseRepo(JSONObject(getJson("https://api.github.com/repos/$fullName")))
    }

    suspend fun searchInRepo(owner: String, repo: String, query: String): List<GitHubContent> =
        gitHubTreeSearch(this, owner, repo, query)
}
