/*
 * Builds a OneDrive OAuth2 authorization-code URL that carries a PKCE S256 challenge. A random
 * verifier is created and saved through the StarController before the URL is returned. This lets
 * the later token exchange send the matching verifier.
 */
package app.cloud

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom

internal class OneDriveAuthUrlBuilder(
    private val oneDriveAuth: StarController,
) {
    /**
     * Builds the OAuth2 authorization URL for OneDrive (with PKCE).
     */
    suspend fun build(): String {
        val clientId = "YOUR_ONEDRIVE_CLIENT_ID"
        if (clientId.isBlank()) {
            throw IOException("OneDrive Client ID not configured. Add ONEDRIVE_CLIENT_ID to local.properties")
        }
        val redirectUri = "drasabex://onedrive-auth"
        val scopes = "offline_access Files.Read.All"

        // Generate PKCE code verifier and challenge
        val random = SecureRandom()
        // 32 random bytes encode to a 43-character unpadded URL-safe Base64 verifier, inside the
        // PKCE range of 43 to 128 characters.
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        val codeVerifier = Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )

        // Store code verifier for later use
        withContext(Dispatchers.IO) {
            // The save runs on the IO dispatcher and completes before the URL is returned, so the
            // verifier is stored by the time the redirect arrives.
            oneDriveAuth.saveCodeVerifier(codeVerifier)
        }

        val digest = MessageDigest.getInstance("SHA-256")
        // The challenge is the SHA-256 of the verifier text itself, not of the raw random bytes.
        val hash = digest.digest(codeVerifier.toByteArray())
        val codeChallenge = Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

        // URLEncoder turns the space between scopes into "+" and escapes ":" and "/" in the
        // redirect.
        val encodedScopes = URLEncoder.encode(scopes, "UTF-8")
        val encodedRedirect = URLEncoder.encode(redirectUri, "UTF-8")

        return serviceUrl("https://login.microsoftonline.com/consumers/oauth2/v2.0/authorize?") +
            "client_id=$clientId&" +
            "response_type=code&" +
            "code_challenge=$codeChallenge&" +
            "code_challenge_method=S256&" +
            "scope=$encodedScopes&" +
            "redirect_uri=$encodedRedirect"
    }
}
