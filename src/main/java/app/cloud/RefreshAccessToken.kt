package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Refreshes the OneDrive access token with the stored refresh token (public PKCE client, no
 * secret). False when there is no refresh token or Microsoft refuses it; the stored tokens then
 * stay as they were.
 */
internal suspend fun RefreshAccessToken(auth: StarController): Boolean {
    // With no stored refresh token the result is false and no request is made.
    val refreshToken = withContext(Dispatchers.IO, OneDriveRefreshTokenLoader(auth.repository)) ?: return false
    val url = URL(serviceUrl("https://login.microsoftonline.com/consumers/oauth2/v2.0/token"))
    val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
    return try {
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.doOutput = true
        // The refresh token and scope are URL-encoded, so the space in the scope is sent as "+".
        val body = "client_id=YOUR_ONEDRIVE_CLIENT_ID" +
            "&grant_type=refresh_token" +
            "&refresh_token=${URLEncoder.encode(refreshToken, "UTF-8")}" +
            "&scope=${URLEncoder.encode("offline_access Files.Read.All", "UTF-8")}"
        connection.outputStream.write(body.toByteArray(Charsets.UTF_8))
        // Any non-2xx answer gives false, and the stored tokens are left as they were.
        if (connection.responseCode !in 200..299) return false
        val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).readText())
        // Microsoft may hand out a new refresh token; without one the old one is kept.
        val newRefreshToken = json.optString("refresh_token", null)?.takeIf { it != "null" }
        // A missing expires_in counts as 3600 seconds.
        withContext(
            Dispatchers.IO,
            SaveOneDriveTokens(auth.repository, json.getString("access_token"), json.optLong("expires_in", 3600), newRefreshToken, null)
        )
        // The signed-in state is set only after the new tokens are saved.
        auth.state.value = true
        true
    } catch (_: Exception) {
        // A network failure, bad JSON or a missing access_token all end as false.
        false
    } finally {
        connection.disconnect()
    }
}
