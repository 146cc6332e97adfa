/*
 * Downloads one Dropbox file into a local File with a single POST to the content download
 * endpoint. The remote path travels as JSON in the Dropbox-API-Arg header, a non-2xx response
 * becomes an IOException carrying the status in brackets, and the connection is closed on both the
 * success and the error path.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * [DropboxDownloader] — helper for streaming Dropbox HTTP download to a local File.
 */
internal class DropboxDownloader(
    private val client: DropboxHttpClient,
    private val remotePath: String,
    private val target: File
) {
    suspend fun download() {
        val client = this.client
        client.checkNetworkAvailable()
        
        // The path is made absolute: "docs/a.txt" becomes "/docs/a.txt", "/a.txt" stays as it is,
        // and an empty path becomes "/".
        val path = remotePath.let { if (it.startsWith("/")) it else "/$it" }
        val download = FirebasePerfUrlConnection.instrument(URL(serviceUrl("https://content.dropboxapi.com/2/files/download")).openConnection()) as HttpURLConnection
        try {
            download.connectTimeout = 15_000
            download.readTimeout = 120_000
            download.requestMethod = "POST"
            client.applyAuthHeader(download)

            val jo = JSONObject()
            jo.put("path", path)
            download.setRequestProperty("Dropbox-API-Arg", asciiJson(jo.toString()))
            download.setRequestProperty("Content-Type", "")

            val code = download.responseCode
            if (code !in 200..299) {
                throw IOException("Dropbox API error ($code): ${download.errorStream?.let { s -> InputStreamReader(s, Charsets.UTF_8).buffered(8192).readText() } ?: ""}")
            }

            // The target is opened, which truncates it, only after a 2xx status, so an error
            // response leaves an existing file untouched.
            FileOutputStream(target).use { s -> 
                download.inputStream.copyTo(s, 8192) 
            }
        } finally {
            download.disconnect()
        }
    }
}
