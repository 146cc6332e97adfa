/*
 * Tracks GitHub sign-in: a token in GitHubTokenStore means signed in, and signedInState mirrors
 * the last check. Sign-in uses the device flow, where requestDeviceCode obtains a code and
 * pollForToken waits on GitHubDevicePoller, then reads the saved token back from the store.
 * Sign-out clears the stored credentials before resetting the flag.
 */
package app.cloud

import app.notify.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class GitHubAuthManager(val store: GitHubTokenStore) {
    /**
     * Written by checkSignedIn and signOut here, so it can lag the store until one of them runs.
     */
    internal val signedInState = MutableStateFlow(false)

    /**
     * Blocks on the network, so it must run off the main thread; any status other than 200 throws
     * an IOException with the code, and the connection is closed either way.
     */
    internal fun fetchLogin(token: String): String {
        val url = URL("https://api.github.com/user")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Accept", "application/vnd.github+json")
            connection.setRequestProperty("X-GitHub-Api-Version", "2022-11-28")

            if (connection.responseCode == 200) {
                val response = connection.inputStream.bufferedReader(Charsets.UTF_8).readText()
                val json = JSONObject(response)
                return json.getString("login")
            } else {
                throw IOException("Failed to fetch user info: ${connection.responseCode}")
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Runs GithubUsernameQuery on the IO dispatcher and returns its nullable String.
     */
    suspend fun loadSession() =
        withContext(Dispatchers.IO, GithubUsernameQuery(store, null) as suspend CoroutineScope.() -> String?)

    suspend fun checkSignedIn(): Boolean {
        val token = store.loadAsync()
        // Only the presence of a token is checked; it is not validated against GitHub here.
        val signedIn = token != null
        signedInState.value = signedIn
        return signedIn
    }

    suspend fun isAuthenticated() = checkSignedIn()

    /** Asks GitHub for a device code (the dialog shows it; GitHubDevicePoller waits for the token). */
    suspend fun requestDeviceCode(): DeviceFlowResult = withContext(Dispatchers.IO) { DeviceCodeRequest().run() }

    suspend fun startDeviceFlow(): DeviceFlowResult = requestDeviceCode()

    /**
     * Polls until the device code is approved (the token, saved), denied or expired (null). A
     * GitHub device code lives 15 minutes; the caller's own timer closes its dialog sooner.
     */
    suspend fun pollForToken(deviceCode: String, interval: Int): String? =
        if (GitHubDevicePoller(900, interval, this, deviceCode).run()) store.getToken() else null

    suspend fun signOut() {
        withContext(Dispatchers.IO, ClearGithubCredentialsAction(store, null) as suspend CoroutineScope.() -> Any?)
        // The flag is cleared only after the credentials action returns, so a failure there leaves
        // the state signed in and skips the log line.
        signedInState.value = false
        AppLogger.log("Auth event: GitHub Sign-out - SUCCESS")
    }
}
