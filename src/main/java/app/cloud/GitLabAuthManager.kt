package app.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** GitLab sign-in state: signed in means a personal access token is stored. */
class GitLabAuthManager(@JvmField val tokenStore: GitLabTokenStore) {
    @JvmField val authState = MutableStateFlow(false)

    suspend fun isConfigured(): Boolean = withContext(Dispatchers.IO) {
        !tokenStore.preferences.getString("access_token", null).isNullOrEmpty()
    }

    suspend fun isSignedIn(): Boolean {
        val signedIn = isConfigured()
        authState.value = signedIn
        return signedIn
    }
}
