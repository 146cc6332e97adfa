/*
 * Downloads the resource at url into outputFile over HttpURLConnection and returns the number of
 * bytes written. A stored token is added as a header only over HTTPS, for GitHub's raw-content
 * host or GitLab hosts. The fragment is used only as a Context source, so it must be attached when
 * download runs.
 */
package app.ui.tasks

/**
 * Downloads a file from a URL with optional auth headers.
 * Returns total bytes copied on success.
 */
class FileDownloader(
    private val url: String,
    private val fragment: com.drasabex.app.ui.DocumentViewerFragment,
    private val outputFile: java.io.File
) {
    suspend fun download(): Long {
        val parsedUrl = java.net.URL(url)
        val host = parsedUrl.host.lowercase()
        val isHttps = parsedUrl.protocol.equals("https", ignoreCase = true)
        val conn = parsedUrl
            .openConnection() as java.net.HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            // The host must match exactly; subdomains get no Authorization header.
            if (isHttps && host == "raw.githubusercontent.com") {
                val tokenStore = app.cloud.GitHubTokenStore(fragment.requireContext())
                tokenStore.token?.let { token ->
                    conn.setRequestProperty("Authorization", "Bearer $token")
                }
            }
            // The leading dot limits matches to real subdomains, so a host such as notgitlab.com
            // gets no token.
            if (isHttps && (host == "gitlab.com" || host.endsWith(".gitlab.com"))) {
                val tokenStore = app.cloud.GitLabTokenStore(fragment.requireContext())
                tokenStore.getAccessToken()?.let { token ->
                    conn.setRequestProperty("PRIVATE-TOKEN", token)
                }
            }
            // Only 200 is accepted; for example, 206 or 404 throws IOException("HTTP 206").
            if (conn.responseCode != 200) throw java.io.IOException("HTTP ${conn.responseCode}")
            // copyTo returns the copied byte count as a Long, and use closes the file stream even
            // when the copy fails.
            return outputFile.outputStream().use { conn.inputStream.copyTo(it) }
        } finally {
            conn.disconnect()
        }
    }
}
