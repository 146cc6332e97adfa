/*
 * The listing runs in two layers. ItemLoaderFunction handles the path, the cache in
 * client.apiClient and the paging. dropboxPost makes each authorized JSON request, with its host
 * redirectable through serviceUrl, and either returns the parsed body or throws.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.FileInfo
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Lists a Dropbox folder ("" is the top) through files/list_folder and its continue calls:
 * folders, Markdown and media files, folders first, then by name ignoring case. A listing stays
 * in the client's cache for two minutes. Errors keep the status in their message, as the other
 * Dropbox calls do, so the retry and error texts can read it.
 */
internal suspend fun ItemLoaderFunction(client: DropboxHttpClient, folderPath: String): List<FileInfo> {
    // Normalizes the path so that cache keys and API paths agree: "docs/" becomes "/docs", and "/"
    // trims to "", the top folder.
    val path = folderPath.trimEnd('/').let { if (it.isEmpty() || it.startsWith("/")) it else "/$it" }
    // An entry stored less than 120,000 ms ago is returned as it is. An older one is removed and
    // the folder is fetched again.
    client.apiClient[path]?.let { (time, files) ->
        if (System.currentTimeMillis() - time < 120_000L) return files
        client.apiClient.remove(path)
    }
    client.checkNetworkAvailable()

    val result = mutableListOf<FileInfo>()
    var page = dropboxPost(client, "https://api.dropboxapi.com/2/files/list_folder", JSONObject().put("path", path))
    while (true) {
        val entries = page.getJSONArray("entries")
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            val isFolder = entry.getString(".tag") == "folder"
            val modified = if (entry.has("client_modified")) {
                // A missing or unparsable client_modified date becomes 0 rather than failing the
                // listing.
                try { client.dateFormat.parse(entry.getString("client_modified"))?.time ?: 0L } catch (_: Exception) { 0L }
            } else 0L
            val entryPath = entry.getString("path_display")
            val info = FileInfo(
                uri = Uri.parse(if (isFolder) "dropbox://folder$entryPath" else "dropbox://file$entryPath"),
                name = entry.getString("name"),
                path = entryPath,
                size = entry.optLong("size", 0L),
                lastModified = modified,
                isDirectory = isFolder
            )
            // Folders are always kept, and files that are neither Markdown nor media are dropped.
            if (isFolder || info.isMarkdown() || info.isMedia()) result.add(info)
        }
        // Without has_more, the page counts as the last one. Otherwise the next page is requested
        // with this page's cursor.
        if (!page.optBoolean("has_more", false)) break
        page = dropboxPost(client, "https://api.dropboxapi.com/2/files/list_folder/continue",
            JSONObject().put("cursor", page.getString("cursor")))
    }
    // Sorting on !isDirectory puts false, the folders, before true.
    val sorted = result.sortedWith(compareBy<FileInfo> { !it.isDirectory }.thenBy { it.name.lowercase() })
    // The sorted list is cached, stamped with the time the fetch finished.
    client.apiClient[path] = Pair(System.currentTimeMillis(), sorted)
    return sorted
}

private suspend fun dropboxPost(client: DropboxHttpClient, url: String, body: JSONObject): JSONObject {
    val conn = FirebasePerfUrlConnection.instrument(URL(serviceUrl(url)).openConnection()) as HttpURLConnection
    try {
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.doOutput = true
        // The auth header and timeouts are set before the body is written, since request
        // properties cannot change once output has started.
        client.applyAuthHeader(conn)
        conn.outputStream.write(body.toString().toByteArray(Charsets.UTF_8))
        val code = conn.responseCode
        if (code !in 200..299) {
            // A missing error stream gives an empty body, so the message still reads, for example,
            // "Dropbox API error (409): ".
            val errorBody = conn.errorStream?.bufferedReader(Charsets.UTF_8)?.readText() ?: ""
            throw IOException("Dropbox API error ($code): $errorBody")
        }
        return JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).readText())
    } finally {
        conn.disconnect()
    }
}
