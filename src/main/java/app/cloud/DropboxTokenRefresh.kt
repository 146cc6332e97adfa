/*
 * Exchanges a stored Dropbox refresh token for a new access token at the OAuth2 token endpoint and
 * saves the result. The refresh token is read on the IO dispatcher before the HTTP exchange, and
 * the new tokens are written there after it. A missing token, a non-2xx status or any exception
 * yields false instead of throwing.
 */
package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import com.google.firebase.perf.network.FirebasePerfUrlConnection

internal class DropboxTokenRefresh(private val client: AuthFlow) {

    suspend fun refresh(): Boolean {
        // A null refresh token returns false before any connection is opened.
        val refreshToken = withContext(Dispatchers.IO) {
            DropboxRefreshTokenLoader(client.repository)(this)
        } ?: return false

        val url = URL(serviceUrl("https://api.dropboxapi.com/oauth2/token"))
        val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
        return try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.doOutput = true

            val clientId = "YOUR_DROPBOX_APP_KEY"
            val body = "grant_type=refresh_token&refresh_token=$refreshToken&client_id=$clientId"
            conn.outputStream.write(body.toByteArray(Charsets.UTF_8))

            val code = conn.responseCode
            if (code !in 200..299) return false

            val responseBody = conn.inputStream.bufferedReader(Charsets.UTF_8).readText()
            val json = JSONObject(responseBody)
            val newAccessToken = json.getString("access_token")
            // If the response omits expires_in, 14400 seconds (four hours) is assumed.
            val expiresInSeconds = json.optLong("expires_in", 14400)

            withContext(Dispatchers.IO) {
                // The same refresh token is stored again with the new access token, because no
                // replacement is read from the response.
                SaveDropboxTokensAction(client.repository,
                    newAccessToken, expiresInSeconds, refreshToken, null
                )(this)
            }
            // signedIn is set only after the tokens have been saved.
            client.signedIn.value = true
            true
        } catch (_: Exception) {
            false
        } finally {
            conn.disconnect()
        }
    }
}
