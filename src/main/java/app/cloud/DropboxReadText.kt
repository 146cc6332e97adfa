/*
 * Reads a Dropbox file as UTF-8 text by sending the same request as the downloader, returning the
 * body as a String instead of writing a file. The asciiJson helper defined here, which the
 * downloader also calls, keeps the JSON header argument within ASCII.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * [DropboxReadText] — helper for reading text content from a Dropbox file.
 */
internal class DropboxReadText(
    private val client: DropboxHttpClient,
    private val remotePath: String
) {
    suspend fun readText(): String {
        val client = this.client
        client.checkNetworkAvailable()
        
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
            // The request has no body; the path goes only in the Dropbox-API-Arg header, and
            // Content-Type is sent with an empty value.
            download.setRequestProperty("Content-Type", "")

            val code = download.responseCode
            if (code !in 200..299) {
                // The bracketed status, such as "(404)", is what RetryPolicy matches to stop
                // retrying client errors; a missing error stream leaves the text after the colon
                // empty.
                throw IOException("Dropbox API error ($code): ${download.errorStream?.let { s -> InputStreamReader(s, Charsets.UTF_8).buffered(8192).readText() } ?: ""}")
            }

            return download.inputStream.let { s -> InputStreamReader(s, Charsets.UTF_8).buffered(8192).readText() }
        } finally {
            download.disconnect()
        }
    }
}

// Header values must be ASCII, so characters from 0x7F upward are written as JSON \uXXXX escapes.
internal fun asciiJson(json: String): String {
    val sb = StringBuilder(json.length)
    for (c in json) {
        if (c.code < 0x7F) sb.append(c) else sb.append("\\u").append(c.code.toString(16).padStart(4, '0'))
    }
    return sb.toString()
}
