/*
 * Lists a OneDrive folder through the Microsoft Graph children endpoint and caches the sorted
 * result in client.retryPolicy, keyed by normalized folder path. load serves a fresh cache entry
 * if there is one; otherwise it requires network, builds the URL, collects every page through
 * fetchPage, keeps folders, markdown, image and PDF items, then sorts and stores them. fetchPage
 * performs one authenticated GET with 8-second timeouts and always disconnects.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

// Checks the folder cache first, then it goes to the Graph API and parses the children.
class OneDriveChildrenLoader(
    private val client: OneDriveDownloader2,
    private val folderPath: String,
) {
    suspend fun load(): List<FileInfo> {
        // Stripping both slashes makes "/Notes/" and "Notes" share a cache key; "/" becomes empty,
        // which selects the drive root.
        val normalizedPath = folderPath.removePrefix("/").removeSuffix("/")

        // Cached listings are (timestamp, files) pairs that stay valid for two minutes.
        val cached = client.retryPolicy.get(normalizedPath)
        if (cached != null) {
            // Example: an entry stored at 1,000,000 ms is served until 1,119,999; at 1,120,000 it
            // is removed and refetched, so a failed fetch leaves no expired listing behind.
            if (System.currentTimeMillis() - cached.first < 120_000L) {
                return cached.second
            }
            client.retryPolicy.remove(normalizedPath)
        }

        client.requireNetwork()
        val url = buildString {
            append("https://graph.microsoft.com/v1.0/me/drive/")
            if (normalizedPath.isEmpty()) {
                append("root/children")
            } else {
                append("root:/")
                // Segments are encoded separately so slashes stay separators; URLEncoder turns
                // spaces into "+", swapped for "%20", e.g. "My Notes/a b" becomes
                // "My%20Notes/a%20b", while a literal "+" is already "%2B".
                append(normalizedPath.split("/").joinToString("/") { segment ->
                    java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20")
                })
                append(":/children")
            }
        }

        val json = fetchPage(url)
        val items = json.getJSONArray("value")
        // Items from each @odata.nextLink page are appended to the first page's array until a page
        // has no link.
        var nextLink = json.optString("@odata.nextLink", "")
        while (nextLink.isNotEmpty()) {
            val page = fetchPage(nextLink)
            val pageItems = page.getJSONArray("value")
            for (j in 0 until pageItems.length()) {
                items.put(pageItems.get(j))
            }
            nextLink = page.optString("@odata.nextLink", "")
        }

        val result = mutableListOf<FileInfo>()
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val isFolder = item.has("folder")
            val name = item.getString("name")
            // Example: folder "Notes" and item "a.md" give "/Notes/a.md"; at the root the result
            // is "/a.md".
            val relativePath = if (normalizedPath.isEmpty()) "/$name" else "/$normalizedPath/$name"
            val fileSize = if (item.has("size")) item.getLong("size") else 0L
            // A missing or unparsable timestamp becomes the current time; a null parse result
            // becomes 0 when the FileInfo is built.
            val lastModified = if (item.has("lastModifiedDateTime")) {
                try {
                    client.dateFormat.parse(item.getString("lastModifiedDateTime"))
                } catch (e: Exception) {
                    Date()
                }
            } else {
                Date()
            }

            // The extension check is case-insensitive, and a name with no dot is compared whole
            // against the extension set.
            if (isFolder || name.lowercase().endsWith(".md")
                || name.lowercase().substringAfterLast('.', name.lowercase()) in setOf("jpg", "jpeg", "png", "gif", "webp", "pdf")) {
                val fileUri = Uri.parse("onedrive://$relativePath")
                result.add(
                    FileInfo(
                        uri = fileUri,
                        name = name,
                        path = relativePath,
                        size = fileSize,
                        lastModified = lastModified?.time ?: 0L,
                        isDirectory = isFolder,
                    )
                )
            }
        }

        // Folders come first because false sorts before true, then names in case-insensitive
        // order.
        val sorted = result.sortedWith(
            compareBy<FileInfo> { !it.isDirectory }.thenBy { it.name.lowercase() }
        )
        client.retryPolicy.put(
            normalizedPath,
            Pair(
                System.currentTimeMillis(),
                sorted
            )
        )
        return sorted
    }

    private suspend fun fetchPage(url: String): JSONObject {
        val connection = URL(serviceUrl(url)).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            connection.connectTimeout = 8_000
            connection.readTimeout = 8_000
            client.applyAccessToken(connection)

            val responseCode = connection.responseCode
            // load does not catch this IOException, so one failed page fails the whole listing and
            // nothing is cached.
            if (responseCode !in 200..299) {
                val errorBody = connection.errorStream?.bufferedReader()?.readText() ?: ""
                throw IOException("OneDrive API error ($responseCode): $errorBody")
            }

            val body = connection.inputStream.bufferedReader().readText()
            return JSONObject(body)
        } finally {
            connection.disconnect()
        }
    }
}
