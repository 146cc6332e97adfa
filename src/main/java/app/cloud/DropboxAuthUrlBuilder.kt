/*
 * Builds a Dropbox OAuth authorization URL using PKCE. A random code verifier is saved through the
 * client's repository on the IO dispatcher before its SHA-256 challenge goes into the query. The
 * verifier has to be stored first because PKCE sends that same value back when the code is
 * exchanged.
 */
package app.cloud

import android.util.Base64
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DropboxAuthUrlBuilder(private val client: AuthFlow) {
    suspend fun build(): String {
        val appKey = "YOUR_DROPBOX_APP_KEY"

        if (appKey.isBlank()) {
            throw IOException("Dropbox App Key not configured. Add DROPBOX_APP_KEY to local.properties")
        }

        // 32 random bytes encode to 43 unpadded URL-safe characters, which is within the 43 to 128
        // character length PKCE allows for a verifier.
        val verifierBytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        val codeVerifier = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        withContext(Dispatchers.IO) {
            SaveDropboxCodeVerifierAction(client.repository, codeVerifier)(this)
        }

        // The hash is taken over the ASCII bytes of the encoded verifier string, not over the raw
        // random bytes, as the S256 method requires.
        val digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII))
        val codeChallenge = Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        val redirectUri = "drasabex://dropbox-auth"

        return buildString {
            append(serviceUrl("https://www.dropbox.com/oauth2/authorize"))
            append("?client_id=").append(appKey)
            append("&response_type=code")
            append("&code_challenge=").append(codeChallenge)
            append("&code_challenge_method=S256")
            // With offline access, Dropbox also returns a refresh token.
            append("&token_access_type=offline")
            append("&redirect_uri=").append(redirectUri)
        }
    }
}
