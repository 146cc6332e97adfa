package app.cloud

import android.net.Uri
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.drasabex.app.data.FileInfo
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Date

internal class OneDriveSearchRequest(
    private val client: OneDriveDownloader2,
    private val query: String,
    private val limit: Int
) {

    suspend fun search(): List<FileInfo> {
        client.requireNetwork()
        val encoded =
            URLEncoder.encode(query, "UTF-8")
        // URLEncoder encodes spaces as + (form style), so + is turned into %20 for the URL path.
        // For example, "my notes" becomes my%20notes. $top caps the number of items returned.
        val urlStr =
            "https://graph.microsoft.com/v1.0/me/drive/root/search(q='${
                encoded.replace(
                    "+",
                    "%20"
                )
            }')?\$top=$limit"
        val url = URL(serviceUrl(urlStr))
        val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection

        return try {
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/json")
            client.applyAccessToken(conn)
            val code = conn.responseCode
            if (code !in 200..299) {
                val err =
                    conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
                throw IOException("OneDrive search API error ($code): $err")
            }
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            val json = JSONObject(response)
            val value = json.getJSONArray("value")
            val results = ArrayList<FileInfo>()
            for (i in 0 until value.length()) {
                val item = value.getJSONObject(i)
                val isFolder = item.has("folder")
                val name = item.getString("name")
                val parentPath = if (item.has("parentReference")) {
                    val parent = item.getJSONObject("parentReference")
                    // Parent paths such as /drive/root:/Docs are cut to Docs, so a.md there gets
                    // the path /Docs/a.md. An item at the root, where nothing follows the prefix,
                    // gets /a.md.
                    val p =
                        if (parent.has("path")) {
                            parent.getString("path")
                                .substringAfter("/drive/root:", "")
                                .removePrefix("/")
                        } else ""
                    if (p.isEmpty()) "/$name" else "/$p/$name"
                } else "/$name"
                val size = if (item.has("size")) {
                    item.getLong("size")
                } else 0L
                // A missing or unparseable timestamp falls back to the current time instead of
                // failing the whole search.
                val lastModified: Date? = if (item.has("lastModifiedDateTime")) {
                    try {
                        client.dateFormat.parse(item.getString("lastModifiedDateTime"))
                    } catch (_: Exception) {
                        Date()
                    }
                } else Date()
                // The extension check is case-insensitive. For A.JPG the extension jpg passes, and
                // Note.MD passes the .md test.
                if (isFolder || name.lowercase().endsWith(".md") || name.lowercase().let {
                        val ext =
                            it.substringAfterLast('.', it)
                        ext in setOf("jpg", "jpeg", "png", "gif", "webp", "pdf")
                    }
                ) {
                    results.add(
                        FileInfo(
                            uri = Uri.parse("onedrive://$parentPath"),
                            name = name,
                            path = parentPath,
                            size = size,
                            lastModified = lastModified?.time ?: 0L,
                            isDirectory = isFolder
                        )
                    )
                }
            }
            // compareByDescending on isDirectory puts true before false, so folders lead.
            results.sortedWith(compareByDescending<FileInfo> { it.isDirectory }.thenBy { it.name.lowercase() })
        } finally {
            // The connection is closed on both the success and the error path.
            conn.disconnect()
        }
    }
}
