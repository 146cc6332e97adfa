/*
 * Manages OneDrive sign-in for a token store. It checks token expiry, refreshes when needed, reads
 * the access token, builds the sign-in intent and clears tokens, running store work on the IO
 * dispatcher. A shared flag records whether a usable token was found.
 */
package app.cloud

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class StarController(val repository: OneDriveTokenStore) {

    /**
     * Set true when refreshStarred finds a token. Set false after a failed refresh there, a
     * missing token, or clearStarred.
     */
    val state = MutableStateFlow(false)

    suspend fun getAccessToken(): String? {
        // An expired token is refreshed first, but the refresh result is ignored here, so whatever
        // token is stored is returned.
        if (withContext(Dispatchers.IO, OneDriveTokenExpiryCheck(repository))) {
            withContext(Dispatchers.IO) { RefreshAccessToken(this@StarController) }
        }

        return withContext(Dispatchers.IO, ReadOneDriveAccessTokenAction(repository))
    }

    suspend fun buildOpenIntent(): Intent {
        val url = withContext(Dispatchers.IO) { OneDriveAuthUrlBuilder(this@StarController).build() }
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    suspend fun refreshStarred(): Boolean {
        if (withContext(Dispatchers.IO, OneDriveTokenExpiryCheck(repository))) {
            val refreshed = withContext(Dispatchers.IO) { RefreshAccessToken(this@StarController) }
            // A failed refresh marks the user signed out without reading the token.
            if (!refreshed) {
                state.value = false
                return false
            }
        }
        val token = withContext(Dispatchers.IO, ReadOneDriveAccessTokenAction(repository))
        val authorized = token != null
        state.value = authorized
        return authorized
    }

    suspend fun clearStarred() {
        withContext(Dispatchers.IO, ClearOneDriveTokensAction(repository))
        state.value = false
    }

    /** Exchanges the code of the sign-in redirect for tokens (PKCE). */
    suspend fun exchangeToken(code: String) = OneDriveTokenExchange(this, code).exchange()

    suspend fun refreshAccessToken(): Boolean = withContext(Dispatchers.IO) { RefreshAccessToken(this@StarController) }

    suspend fun saveCodeVerifier(codeVerifier: String) = withContext(Dispatchers.IO, CodeVerifierSaver(repository, codeVerifier))
}
