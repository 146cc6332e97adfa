package app.cloud

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Authentication flow manager.
 */
class AuthFlow(
    val repository: DropboxTokenStore
) {
    /**
     * Mirrors the last sign-in check; updateSignedIn and signOut are the only writers shown.
     */
    private val _signedIn = MutableStateFlow(false)
    val signedIn get() = _signedIn

    /**
     * Builds the authorization URL.
     */
    private suspend fun generateAuthUrl(): String {
        // The store call may block, so it runs on the IO dispatcher rather than the caller's
        // thread.
        return withContext(Dispatchers.IO) {
            DropboxAuthUrlBuilder(this@AuthFlow).build()
        }
    }

    /**
     * Creates an ACTION_VIEW intent for the authorization URL.
     */
    suspend fun createViewIntent(): Intent {
        // The URL is built before the intent, so a failure in the store surfaces here and no
        // intent is returned.
        val url = generateAuthUrl()
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    private suspend fun refreshIfNeeded(): Boolean {
        // Refresh may hit storage or network, so it is kept off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            DropboxTokenRefresh(this@AuthFlow).refresh()
        }
    }

    suspend fun updateSignedIn(): Boolean {
        // Refresh first when the store asks for it; a failed refresh means signed out
        if (withContext(Dispatchers.IO, IsDropboxTokenExpired(repository))) {
            // Only a failed refresh ends the check early; a successful one still falls through to
            // the token query.
            val refreshed = refreshIfNeeded()
            if (!refreshed) {
                _signedIn.value = false
                return false
            }
        }

        // Signed in when an access token is available
        val token = withContext(Dispatchers.IO, DropboxAccessTokenQuery(repository))
        // A null token means signed out even when the session check passed.
        val signedIn = token != null
        _signedIn.value = signedIn
        return signedIn
    }

    /**
     * Gets the current access token if available.
     */
    suspend fun getAccessToken(): String? {
        // Refresh first when the store asks for it
        if (withContext(Dispatchers.IO, IsDropboxTokenExpired(repository))) {
            // The refresh result is ignored; whatever token the store holds afterwards is
            // returned, possibly null.
            refreshIfNeeded()
        }
        return withContext(Dispatchers.IO, DropboxAccessTokenQuery(repository))
    }

    /**
     * Signs out.
     */
    suspend fun signOut() {
        // Credentials are cleared before the flag drops, so observers never see signed out while a
        // token is still stored.
        withContext(Dispatchers.IO, ClearDropboxCredentialsAction(repository))
        _signedIn.value = false
    }
}
