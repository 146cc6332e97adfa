/*
 * Downloads one file's raw content from a GitLab project over the REST API and returns it as a
 * string. Each read first waits on the client's connection gate and network check. It then sends a
 * bearer-authenticated GET and turns any non-2xx status into an IOException.
 */
package app.cloud

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class GitLabFileReader(
    private val client: GitLabApiClient
) {
    suspend fun read(filePath: String, projectId: String): String {
        client.connectionGate.acquire()
        client.checkNetwork()

        // URLEncoder form-encodes, so a space becomes + and is swapped for %20, and slashes become
        // %2F so the whole path stays one segment; for example, docs/my file.md gives
        // docs%2Fmy%20file.md.
        val encodedPath = URLEncoder.encode(filePath, "UTF-8").replace("+", "%20")
        val endpoint = "https://gitlab.com/api/v4/projects/$projectId/repository/files/$encodedPath/raw"

        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.connectTimeout = 15_000
            connection.readTimeout = 120_000

            // The Authorization header must be set before responseCode is read, because that read
            // sends the request; a missing token fails before any network call.
            val tokenStore = client.context.tokenStore
            val accessToken = tokenStore.preferences.getString("access_token", null)
                ?: throw IOException("Not authenticated with GitLab")
            connection.setRequestProperty("Authorization", "Bearer $accessToken")

            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                // The error body is read for every failure, but it only appears in the message for
                // statuses not matched below.
                val errorBody = connection.errorStream?.bufferedReader()?.readText().orEmpty()
                when (responseCode) {
                    401 -> throw IOException("Authentication failed - token may be invalid")
                    403 -> throw IOException("Access forbidden or rate limit exceeded")
                    404 -> throw IOException("Resource not found")
                    in 500..599 -> throw IOException("GitLab server error - please try again later")
                    else -> throw IOException("API error ($responseCode): $errorBody")
                }
            }
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }
}
