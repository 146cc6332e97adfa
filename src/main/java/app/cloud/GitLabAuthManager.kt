package app.cloud

import com.drasabex.app.data.GitLabToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * GitLab's sign-in state over its token store: a personal access token the user entered (there is
 * no server-side check at sign-in; the API answers 401 to a wrong one).
 */
class GitLabAuthManager(val tokenStore: GitLabTokenStore) {
    /** Signed in or not, for the screens that watch it; set on sign-in and sign-out. */
    val authState = MutableStateFlow(isConfigured())

    /**
     * This only checks whether a token is stored, not whether GitLab accepts it; all three checks
     * are the same test.
     */
    fun isConfigured(): Boolean = tokenStore.preferences.getString("access_token", null) != null

    fun isSignedIn(): Boolean = isConfigured()

    fun hasPersonalAccessToken(): Boolean = isConfigured()

    /**
     * The preferences are read on the IO dispatcher, off the caller's thread.
     */
    suspend fun getToken(): Result<GitLabToken> = withContext(Dispatchers.IO) {
        val token = tokenStore.preferences.getString("access_token", null)
        if (token == null) {
            Result.failure(IOException("Not authenticated with GitLab"))
        } else {
            // The username may be missing and is then null.
            Result.success(GitLabToken(token, tokenStore.preferences.getString("username", null)))
        }
    }
}
