/*
 * Offers helpers for OneDrive transfers: a network check, plain GET downloads of a URL into a file
 * or a UTF-8 string, and attaching the bearer token from authManager. The download helpers add no
 * Authorization header themselves. applyAccessToken acts only on the connection passed to it.
 */
package app.cloud

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * OneDrive download operations.
 */
class OneDriveDownloader2(
    private val authManager: StarController,
    private val networkMonitor: NetworkMonitor
) {
    internal val retryPolicy = OperationGateLimiter(3, 0)
    /**
     * The pattern writes a literal Z, so only the UTC time zone set below makes that suffix true.
     */
    internal val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    internal fun requireNetwork() {
        if (!networkMonitor.isOnline()) {
            throw IOException("No network connection")
        }
    }

    /**
     * Reading responseCode sends the request. A status outside 200..299 throws with the error body
     * before destination is opened, so the file is left untouched; a success streams the body into
     * destination, replacing its contents.
     */
    internal fun downloadToFile(url: String, destination: File) {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 120_000
            requestMethod = "GET"
        }
        try {
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
                throw IOException("OneDrive redirect download error ($responseCode): $errorBody")
            }
            destination.outputStream().use { output ->
                connection.inputStream.copyTo(output)
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Uses the same request and status rule as downloadToFile, but holds the whole body in memory,
     * decoded as UTF-8.
     */
    internal fun downloadString(url: String): String {
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 120_000
            requestMethod = "GET"
        }
        try {
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                val errorBody = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.readText().orEmpty()
                throw IOException("OneDrive redirect download error ($responseCode): $errorBody")
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
        } finally {
            connection.disconnect()
        }
    }

    suspend fun applyAccessToken(connection: HttpURLConnection) {
        // A null token throws before the header is set, so the connection stays unmodified.
        val accessToken = authManager.getAccessToken() ?: throw IOException("Not authenticated with OneDrive")
        connection.setRequestProperty("Authorization", "Bearer $accessToken")
    }
}
