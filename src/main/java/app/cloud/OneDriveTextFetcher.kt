/*
 * Reads a OneDrive file, addressed by its drive-root path, as a string from the Microsoft Graph
 * content endpoint. It requires network and authorizes the connection with the client's access
 * token. A redirect with a Location header goes to the client's string download. Otherwise it
 * returns the 2xx body, or throws an IOException carrying the error body.
 */
package app.cloud

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneDriveTextFetcher(
    private val client: OneDriveDownloader2,
    private val filePath: String
) {
    suspend fun fetch(): String = withContext(Dispatchers.IO) {
        client.requireNetwork()

        val encodedPath = filePath
            .removePrefix("/")
            .removeSuffix("/")
            .split("/")
            .joinToString("/") { java.net.URLEncoder.encode(it, "UTF-8").replace("+", "%20") }

        val apiUrl = "https://graph.microsoft.com/v1.0/me/drive/root:/$encodedPath:/content"

        val connection = (URL(serviceUrl(apiUrl)).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 120_000
            requestMethod = "GET"
        }

        try {
            client.applyAccessToken(connection)

            // Follow a redirect to the actual download location
            val code = connection.responseCode
            // A 3xx response without a Location header falls through and, since it is not 2xx,
            // ends as an IOException.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP ||
                code == HttpURLConnection.HTTP_MOVED_PERM ||
                code == HttpURLConnection.HTTP_SEE_OTHER
            ) {
                val redirectUrl = connection.getHeaderField("Location")
                if (redirectUrl != null) {
                    return@withContext client.downloadString(redirectUrl)
                }
            }
            return@withContext if (code in 200..299) {
                // Kotlin's bufferedReader decodes the body as UTF-8 by default.
                connection.inputStream.bufferedReader().readText()
            } else {
                val error = connection.errorStream?.bufferedReader()?.readText().orEmpty()
                throw IOException("OneDrive API error ($code): $error")
            }
        } finally {
            // This runs on every path, including the redirect return and thrown errors.
            connection.disconnect()
        }
    }
}
