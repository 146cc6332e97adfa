/*
 * Polls the OAuth device-flow token endpoint on a timer until a token arrives, an error ends the
 * flow, or the time limit passes. Each pass posts the device code as JSON and reads a JSON reply
 * from either the success or the error stream. The reply's error code decides whether to keep
 * polling, lengthen the wait, or stop. A token ends the loop: it is stored, the login name is
 * fetched and stored, and the manager's signed-in flag is set. Storage writes go through
 * Dispatchers.IO.
 */
package app.cloud

import app.notify.AppLogger
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

// Polls GitHub's device-flow token endpoint until the user authorizes, denies, or the code expires.
internal class GitHubDevicePoller(
    private val timeoutSeconds: Int,
    private val intervalSeconds: Int,
    private val viewModel: GitHubAuthManager,
    private val deviceCode: String
) {
    suspend fun run(): Boolean {
        val clientId = "YOUR_GITHUB_CLIENT_ID"
        val startMs  = System.currentTimeMillis()
        // The time limit is measured from when run() starts, not from when the device code was
        // issued.
        val maxMs    = timeoutSeconds * 1_000L
        // The wait never drops below 5 s: an interval of 3 gives 5000 ms, and an interval of 8
        // gives 8000 ms.
        var waitMs   = maxOf(5, intervalSeconds) * 1_000L

        // The deadline is checked only at the top of each pass, so the delay and request that
        // follow can run past it.
        while (System.currentTimeMillis() - startMs < maxMs) {
            // The wait comes before each request, including the first, so no request is sent at
            // time zero.
            delay(waitMs)
            try {
                val conn = FirebasePerfUrlConnection.instrument(
                    URL("https://github.com/login/oauth/access_token").openConnection()
                ) as HttpURLConnection
                try {
                    conn.apply {
                        requestMethod = "POST"
                        setRequestProperty("Accept", "application/json")
                        setRequestProperty("Content-Type", "application/json")
                        doOutput = true
                    }
                    conn.outputStream.use { os ->
                        os.write(JSONObject().apply {
                            put("client_id",   clientId)
                            put("device_code", deviceCode)
                            put("grant_type",  "urn:ietf:params:oauth:grant-type:device_code")
                        }.toString().toByteArray())
                    }
                    val code   = conn.responseCode
                    // Error replies still carry a JSON body. A null stream becomes an empty
                    // string, which JSONObject rejects, and that failure is caught at the outer
                    // catch.
                    val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                    val json   = JSONObject(stream?.let { InputStreamReader(it, Charsets.UTF_8).readText() } ?: "")

                    // A continue inside this when still runs the finally block, so the connection
                    // is closed before the next pass.
                    if (json.has("error")) {
                        when (json.getString("error")) {
                            "authorization_pending" -> continue
                            // The server asks for a longer interval between polls
                            "slow_down"   -> { waitMs += 5_000L; continue }
                            "expired_token" -> {
                                AppLogger.warn("GitHub device code expired")
                                return false
                            }
                            "access_denied" -> {
                                AppLogger.warn("GitHub access denied by user")
                                return false
                            }
                            else -> {
                                // Any error code not matched above ends the flow.
                                val desc = json.optString("error_description", "Unknown error")
                                AppLogger.error("GitHub auth error: $desc", null)
                                return false
                            }
                        }
                    }

                    // A reply with neither an error nor a token falls through, and the loop polls
                    // again.
                    if (json.has("access_token")) {
                        val token = json.getString("access_token")
                        withContext(Dispatchers.IO) {
                            viewModel.store.saveToken(token)
                        }
                        // A failed username lookup does not undo sign-in, because the token is
                        // already saved.
                        try {
                            val login = viewModel.fetchLogin(token)
                            withContext(Dispatchers.IO) {
                                viewModel.store.saveUsername(login)
                            }
                        } catch (e: Exception) {
                            AppLogger.warn("Failed to fetch GitHub username: ${e.message}")
                        }
                        viewModel.signedInState.value = true
                        AppLogger.logEvent("GitHub Sign-in")
                        return true
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Network and parse failures keep the loop going. The extra delay means the next
                // request comes after twice the current wait.
                AppLogger.warn("GitHub poll error: ${e.message}")
                delay(waitMs)
            }
        }
        // Reached only when the time limit runs out without a final answer.
        AppLogger.warn("GitHub device code expired (timeout)")
        return false
    }
}
