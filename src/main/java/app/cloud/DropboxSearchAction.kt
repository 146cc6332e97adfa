/*
 * Runs one Dropbox search for the query and turns the hits into FileInfo entries. On the IO
 * dispatcher it checks the network through the provider's API client, POSTs a JSON request with
 * the client's auth header, and keeps only folders, Markdown files and a fixed set of image and
 * PDF types. The result lists folders first, then sorts by name ignoring case, and the connection
 * is closed whether the call returns or throws.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class DropboxSearchAction(
    private val repository: DropboxStorageProvider,
    private val query: String
) {
    suspend operator fun invoke(): List<FileInfo> {
        val client = repository.apiClient

        return withContext(Dispatchers.IO) {
            // Fails before any connection is opened when the client reports no network.
            client.checkNetworkAvailable()
            
            val searchUrl = URL(serviceUrl("https://api.dropboxapi.com/2/files/search_v2"))
            val connection = searchUrl.openConnection() as HttpURLConnection
            
            try {
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                client.applyAuthHeader(connection)

                val jsonBody = JSONObject().apply {
                    put("query", query)
                    put("options", JSONObject().apply {
                        // Only one request is made, so at most 50 matches come back and no further
                        // pages are fetched.
                        put("max_results", 50)
                        put("file_status", "active")
                        put("filename_only", false)
                    })
                }

                connection.outputStream.write(jsonBody.toString().toByteArray())
                
                val responseCode = connection.responseCode
                if (responseCode !in 200..299) {
                    // A non-2xx reply throws an IOException carrying the status code and the error
                    // body, or empty text when there is no error stream.
                    val errorStream = connection.errorStream?.let { InputStreamReader(it, Charsets.UTF_8).readText() } ?: ""
                    throw IOException("Dropbox search API error ($responseCode): $errorStream")
                }

                val responseBody = InputStreamReader(connection.inputStream, Charsets.UTF_8).readText()
                val root = JSONObject(responseBody)
                val matches = root.getJSONArray("matches")
                
                val results = mutableListOf<FileInfo>()
                
                for (i in 0 until matches.length()) {
                    val match = matches.getJSONObject(i)
                    // Each search_v2 match nests the entry's metadata in a second metadata object,
                    // so both levels are read; a missing key throws a JSONException out of invoke.
                    val metadata = match.getJSONObject("metadata").getJSONObject("metadata")
                    
                    val isFolder = metadata.getString(".tag") == "folder"
                    val name = metadata.getString("name")
                    val path = metadata.getString("path_display")
                    // Folders have no size or client_modified, so they get 0 and the current time;
                    // an unparsable date also falls back to now.
                    val size = if (metadata.has("size")) metadata.getLong("size") else 0L
                    val lastModified = if (metadata.has("client_modified")) {
                        try {
                            client.dateFormat.parse(metadata.getString("client_modified"))
                        } catch (e: Exception) { Date() }
                    } else Date()

                    // Keep folders, Markdown files and supported media files
                    if (!isFolder && !name.lowercase().endsWith(".md") && name.lowercase().substringAfterLast('.', name.lowercase()) !in setOf("jpg", "jpeg", "png", "gif", "webp", "pdf")) {
                        // Files are dropped unless they end in .md or have a listed extension:
                        // Photo.JPG gives jpg and is kept, notes.txt is dropped, and a dotless
                        // name such as README is compared whole and dropped.
                        continue
                    }

                    // The uri is parsed from the display path itself.
                    results.add(FileInfo(
                        uri = Uri.parse(path),
                        name = name,
                        path = path,
                        size = size,
                        lastModified = lastModified.time,
                        isDirectory = isFolder
                    ))
                }
                
                results.sortedWith(compareByDescending<FileInfo> { it.isDirectory }.thenBy { it.name.lowercase() })
            } finally {
                connection.disconnect()
            }
        }
    }
}
