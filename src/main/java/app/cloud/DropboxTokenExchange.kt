/*
 * Exchanges a Dropbox authorization code for tokens: it reads the stored PKCE code verifier, POSTs
 * a form-encoded token request, parses the JSON reply, saves the tokens, then marks the auth flow
 * signed in.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxTokenExchange internal constructor(
    private val authFlow: AuthFlow,
    private val code: String
) : suspend () -> Unit {
    override suspend fun invoke() {
        val clientId = "YOUR_DROPBOX_APP_KEY"
        // A missing verifier throws before any connection is opened.
        val codeVerifier = withContext(Dispatchers.IO, DropboxCodeVerifierQuery(authFlow.repository))
            ?: throw java.io.IOException("No code verifier found")

        val url = java.net.URL(serviceUrl("https://api.dropboxapi.com/oauth2/token"))
        val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as java.net.HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.doOutput = true

            val body = "code=$code&grant_type=authorization_code" +
                "&client_id=$clientId&redirect_uri=drasabex://dropbox-auth" +
                "&code_verifier=$codeVerifier"
            conn.outputStream.write(body.toByteArray())

            val responseCode = conn.responseCode
            // Any non-2xx status throws with the error body, so nothing is saved.
            if (responseCode !in 200..299) {
                val error = conn.errorStream?.bufferedReader()?.readText() ?: ""
                throw java.io.IOException("Dropbox auth failed ($responseCode): $error")
            }

            val response = org.json.JSONObject(conn.inputStream.bufferedReader().readText())
            val accessToken = response.getString("access_token")
            // optString with a null fallback can return the text "null" for a JSON null, so takeIf
            // maps it to a Kotlin null.
            val refreshToken = response.optString("refresh_token", null)?.takeIf { it != "null" }
            // Without expires_in, the token is treated as lasting 14400 seconds, four hours.
            val expiresIn = response.optLong("expires_in", 14400L)
            val accountId = response.optString("account_id", null)?.takeIf { it != "null" }

            withContext(Dispatchers.IO) {
                SaveDropboxTokensAction(authFlow.repository, accessToken, expiresIn, refreshToken, accountId)(this)
            }
            // This is set only after the save returns, so an exception above leaves it unchanged.
            authFlow.signedIn.value = true
        } finally {
            // Runs on success and on every thrown error.
            conn.disconnect()
        }
    }

}
