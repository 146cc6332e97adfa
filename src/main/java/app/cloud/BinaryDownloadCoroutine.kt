/*
 * Downloads one repository file's raw bytes from the GitLab files API into a local file and
 * returns how many bytes were written. Before any request it waits on the service's connection
 * gate and runs its network check, then sends an authenticated GET when a token is stored.
 */
package app.cloud

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class BinaryDownloadCoroutine(
    private val service: GitLabApiClient,
    private val path: String,
    private val projectId: String,
    private val target: File
) {
    suspend fun download(): Long {
        service.connectionGate.acquire()
        service.checkNetwork()
        // The path becomes a single segment: "docs/a b.png" is sent as "docs%2Fa%20b.png".
        val encodedPath = URLEncoder.encode(path, "UTF-8").replace("+", "%20")
        val url = "https://gitlab.com/api/v4/projects/$projectId/repository/files/$encodedPath/raw"

        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 15000
            connection.readTimeout = 120000

            // The Authorization header is set only when an access token is stored; with none, the
            // request goes out without it.
            service.context.tokenStore.preferences
                .getString("access_token", null)?.let { token ->
                connection.setRequestProperty("Authorization", "Bearer $token")
            }

            val responseCode = connection.responseCode
            // Any status outside 200..299, a 404 for instance, throws before the target file is
            // opened, so a failed request leaves the target untouched.
            if (responseCode !in 200..299) {
                throw IOException("Failed to download binary file: ${connection.responseCode}")
            }

            // copyTo returns the number of bytes copied, which becomes the result; an existing
            // target is overwritten from the start.
            return FileOutputStream(target).use { output ->
                connection.inputStream.copyTo(output)
            }
        } finally {
            connection.disconnect()
        }
    }
}
