/*
 * Fetches one drive item's metadata from Graph by path and maps it to OneDriveFileMetadata with a
 * slash-prefixed normalized path. The network check runs first. The request is a single
 * authenticated GET with 8-second connect and read timeouts. A non-2xx status throws IOException
 * carrying the status and error body, and the connection is disconnected on every path.
 */
package app.cloud

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Fetches one OneDrive item's metadata; a missing date or size falls back to zero.
class OneDriveMetadataLoader(
    private val client: OneDriveDownloader2,
    private val relativePath: String,
) {
    suspend fun load(): OneDriveFileMetadata {
        client.requireNetwork()
        val normalizedPath = relativePath.removePrefix("/").removeSuffix("/")
        val url = buildString {
            append("https://graph.microsoft.com/v1.0/me/drive/root:/")
            // Segments are encoded the same way as in the children listing; an empty normalized
            // path leaves the URL ending in "root:/".
            append(normalizedPath.split("/").joinToString("/") { segment ->
                java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
            })
        }
        val connection = URL(serviceUrl(url)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.connectTimeout = 8_000
            connection.readTimeout = 8_000
            client.applyAccessToken(connection)

            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                val errorBody = connection.errorStream?.bufferedReader()?.readText() ?: ""
                throw IOException("OneDrive API error ($responseCode): $errorBody")
            }
            val body = connection.inputStream.bufferedReader().readText()
            val json = JSONObject(body)
            val updatedMs = if (json.has("lastModifiedDateTime")) {
                try {
                    // An unparsable date string, or a null from parse, also yields 0 instead of
                    // failing the call.
                    client.dateFormat.parse(json.getString("lastModifiedDateTime"))?.time ?: 0L
                } catch (e: Exception) {
                    0L
                }
            } else {
                0L
            }
            val size = if (json.has("size")) json.getLong("size") else 0L

            // Example: "Notes/a.md/" is returned as "/Notes/a.md".
            return OneDriveFileMetadata("/$normalizedPath", updatedMs, size)
        } finally {
            connection.disconnect()
        }
    }
}
