/*
 * Completes the OneDrive PKCE sign-in. It takes the stored code verifier out of the repository and
 * posts it, together with the authorization code, as a form body to the Microsoft token endpoint.
 * On a 2xx reply it saves the access token, the optional refresh token and the expiry through the
 * repository, and only then sets the controller's state to true. A missing verifier, a non-2xx
 * status or a reply without access_token throws first, so state is never set without saved tokens.
 */
package app.cloud

import java.io.InputStreamReader
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * OneDrive PKCE Token Exchange
 *
 * Exchanges an authorization code for access + refresh tokens using PKCE
 * (proof key for code exchange). No client secret is needed.
 */
class OneDriveTokenExchange(
    private val auth: StarController,
    private val code: String
) {
    suspend fun exchange() {
        val repo = auth.repository
        val clientId = "YOUR_ONEDRIVE_CLIENT_ID"

        // Retrieve the stored code verifier
        val verifier = withContext(Dispatchers.IO, ReadAndClearCodeVerifierAction(repo))
            ?: throw java.io.IOException("No code verifier found")

        val url = java.net.URL(serviceUrl("https://login.microsoftonline.com/consumers/oauth2/v2.0/token"))
        // Wraps the connection so Firebase Performance Monitoring records this request.
        val connection = com.google.firebase.perf.network.FirebasePerfUrlConnection.instrument(url.openConnection()) as java.net.HttpURLConnection
        try {
            // Both the connect and the read step give up after 15 seconds each.
            connection.connectTimeout = 15_000
            connection.readTimeout = 15_000
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Must be set before outputStream is used, or writing the POST body fails.
            connection.doOutput = true

            // Public client (PKCE): no client_secret is sent
            val body = "client_id=$clientId" +
                "&redirect_uri=${java.net.URLEncoder.encode("drasabex://onedrive-auth", "UTF-8")}" +
                "&code=$code" +
                "&grant_type=authorization_code" +
                "&code_verifier=$verifier"

            connection.outputStream.write(body.toByteArray(Charsets.UTF_8))

            // Reading the status code completes the request; on error statuses, the body is only
            // available through errorStream.
            val responseCode = connection.responseCode
            if (responseCode !in 200..299) {
                // errorStream can be null, in which case the message carries an empty body.
                val errorBody = connection.errorStream?.let {
                    InputStreamReader(it, Charsets.UTF_8).readText()
                } ?: ""
                throw java.io.IOException("OneDrive auth failed ($responseCode): $errorBody")
            }

            val responseBody = InputStreamReader(
                connection.inputStream, Charsets.UTF_8
            ).readText()
            val json = JSONObject(responseBody)

            val accessToken = json.getString("access_token")
            // The refresh token is null when the key is absent, and a JSON null that arrives as
            // the text "null" is mapped to null too.
            val refreshToken = json.optString("refresh_token", null)
                .takeIf { it != "null" }
            // If the reply has no expires_in, 3600 seconds is assumed.
            val expiresIn = json.optLong("expires_in", 3600)

            // Save tokens
            withContext(
                Dispatchers.IO,
                SaveOneDriveTokens(repo, accessToken, expiresIn, refreshToken, null)
            )

            // Runs only after the tokens have been saved, so observers never see true before the
            // tokens exist.
            auth.state.value = true

        } finally {
            // Runs on success and on every exception thrown above.
            connection.disconnect()
        }
    }
}
