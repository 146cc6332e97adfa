/*
 * Downloads a OneDrive file, addressed by its drive-root path, into a local file through the
 * Microsoft Graph content endpoint. On the IO dispatcher it checks the network through the client
 * and signs the request with its access token. A redirect that carries a Location is handed to the
 * client's own file download. Otherwise a 2xx body is streamed into the destination.
 */
package app.cloud

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OneDriveDownloader(
    private val client: OneDriveDownloader2,
    private val filePath: String,
    private val destination: File
) {
    suspend fun download(): Any = withContext(Dispatchers.IO) {
        client.requireNetwork()

        // Each segment is encoded separately so slashes stay separators, and the + that URLEncoder
        // produces for spaces is rewritten to %20. For example, /My Docs/a b.txt becomes
        // My%20Docs/a%20b.txt.
        val encodedPath = filePath
            .removePrefix("/")
            .removeSuffix("/")
            .split("/")
            .joinToString("/") { segment -> java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20") }

        val apiUrl = "https://graph.microsoft.com/v1.0/me/drive/root:/$encodedPath:/content"

        val connection = (URL(serviceUrl(apiUrl)).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 120_000
            requestMethod = "GET"
        }

        try {
            client.applyAccessToken(connection)

            // Follow a redirect to the actual download location
            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                responseCode == HttpURLConnection.HTTP_SEE_OTHER
            ) {
                val redirectUrl = connection.getHeaderField("Location")
                if (redirectUrl != null) {
                    return@withContext client.downloadToFile(redirectUrl, destination)
                }
            }

            // The destination is overwritten, and the returned value is the Long byte count from
            // copyTo.
            if (responseCode in 200..299) {
                return@withContext destination.outputStream().use { out ->
                    connection.inputStream.copyTo(out)
                }
            }

            // A missing error stream yields an empty message, so any non-2xx response still
            // throws.
            val errorMsg = connection.errorStream?.bufferedReader()?.readText() ?: ""
            throw IOException("OneDrive API error ($responseCode): $errorMsg")
        } finally {
            // This runs on every path, including the redirect hand-off and thrown errors.
            connection.disconnect()
        }
    }
}
