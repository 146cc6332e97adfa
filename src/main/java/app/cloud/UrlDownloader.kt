/*
 * Downloads a URL's body as text with a GET through a Firebase Performance instrumented
 * HttpURLConnection. It first waits on the client's reporter and requires network, then sends the
 * stored token as a bearer header when one exists.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class UrlDownloader(
    private val client: GitHubClient,
    private val url: String
) {
    @Throws(IOException::class)
    suspend fun download(): String {
        client.reporter.acquire()
        client.requireNetwork()
        
        val connection = URL(url).openConnection()
        val httpConnection = FirebasePerfUrlConnection.instrument(connection) as HttpURLConnection
        
        try {
            httpConnection.requestMethod = "GET"
            val token = client.auth.store.getToken()
            if (token != null) httpConnection.setRequestProperty("Authorization", "Bearer $token")
            httpConnection.connectTimeout = 15000
            httpConnection.readTimeout = 120000
            
            // Only 200 returns the body; any other status, 204 included, throws IOException with
            // the code, and the finally block disconnects on both paths.
            val responseCode = httpConnection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return httpConnection.inputStream.bufferedReader().readText()
            } else {
                throw IOException("Failed to download file: $responseCode")
            }
        } finally {
            httpConnection.disconnect()
        }
    }
}
