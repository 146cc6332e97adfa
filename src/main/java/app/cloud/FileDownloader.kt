/*
 * Fetches a URL with a GET request and writes the response body into a local file, returning the
 * byte count. It calls client.reporter.acquire() and client.requireNetwork() before opening the
 * connection.
 */
package app.cloud

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class FileDownloader(
    private val client: GitHubClient,
    private val url: String,
    private val destination: File,
) {
    /** Downloads the file at [url] into [destination] and returns the number of bytes copied. */
    suspend fun download(): Long {
        client.reporter.acquire()
        client.requireNetwork()
        val connection =
            URL(url).openConnection()
                as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            val token = client.auth.store.getToken()
            // With no stored token the request goes out without an Authorization header.
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer $token")
            }
            connection.connectTimeout = 15000
            connection.readTimeout = 120000

            // Reading responseCode sends the request; any status but 200, even another 2xx,
            // becomes an IOException carrying the code.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                // The destination file is overwritten, and use closes it even if copying fails.
                return destination.outputStream().use { out ->
                    val bytes = connection.inputStream.copyTo(out, 8192)
                    bytes
                }
            } else {
                throw java.io.IOException(
                    "Failed to download binary file: ${connection.responseCode}"
                )
            }
        } finally {
            // Runs on both the success and failure paths.
            connection.disconnect()
        }
    }
}
