/*
 * Fetches one Dropbox file's metadata. It normalizes the configured path and POSTs it as JSON to
 * the get_metadata endpoint with the client's auth header. It then maps the JSON reply to
 * DropboxFileMetadata. The client's network check runs first, and any status outside 200..299
 * becomes an IOException.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal class DropboxMetadataFetcher(
    private val client: DropboxHttpClient,
    private val filePath: String,
) {

    suspend fun fetch(): DropboxFileMetadata {
        client.checkNetworkAvailable()
        // Dropbox paths must be rooted, so "docs/a.txt" becomes "/docs/a.txt" while "/docs/a.txt"
        // is kept as is.
        val path = filePath.let { if (it.startsWith("/")) it else "/$it" }
        val conn = FirebasePerfUrlConnection.instrument(URL(serviceUrl("https://api.dropboxapi.com/2/files/get_metadata")).openConnection()) as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.doOutput = true

            client.applyAuthHeader(conn)

            val body = JSONObject().apply {
                put("path", path)
            }
            conn.outputStream.write(body.toString().toByteArray(Charsets.UTF_8))

            val code = conn.responseCode
            if (code !in 200..299) {
                // The error stream can be null, in which case the exception message ends with an
                // empty body.
                val errorBody = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
                throw IOException("Dropbox API error ($code): $errorBody")
            }

            val response = conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
            val json = JSONObject(response)

            val modifiedTime = if (json.has("client_modified")) {
                try {
                    // A missing, unparseable or null-parsed client_modified value yields 0L
                    // instead of failing the whole fetch.
                    client.dateFormat.parse(json.getString("client_modified"))?.time ?: 0L
                } catch (_: Exception) {
                    0L
                }
            } else 0L

            val fileSize = if (json.has("size")) json.getLong("size") else 0L

            // If the reply lacks path_display, the normalized request path is returned instead.
            return DropboxFileMetadata(
                json.optString("path_display", path),
                modifiedTime,
                fileSize,
            )
        } finally {
            // Runs after both a normal return and a thrown error, so the connection is always
            // released.
            conn.disconnect()
        }
    }
}
