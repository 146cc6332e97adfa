/*
 * Holds what Dropbox requests share: a DropboxApiClient, a UTC timestamp format and two guards
 * that throw IOException. One guard fires when the NetworkMonitor reports offline; the other fires
 * when AuthFlow yields no access token, and otherwise sets a Bearer Authorization header.
 */
package app.cloud

import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class DropboxHttpClient(
    private val authManager: AuthFlow,
    private val networkMonitor: NetworkMonitor
) {
    internal val apiClient = DropboxApiClient(0, 0)

    /**
     * SimpleDateFormat is not thread-safe, so callers sharing this one instance must not use it
     * concurrently.
     */
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    internal fun checkNetworkAvailable(): Unit {
        if (!networkMonitor.isOnline()) {
            throw IOException("No network connection")
        }
    }

    /**
     * Apply the current access token as an "Authorization" header on [connection].
     * Throws [IOException] if not authenticated.
     */
    suspend fun applyAuthHeader(connection: HttpURLConnection) {
        val token = authManager.getAccessToken()
            ?: throw IOException("Not authenticated with Dropbox")
        connection.setRequestProperty("Authorization", "Bearer $token")
    }
}
