/*
 * Makes one blocking POST to GitHub's device-code endpoint with a JSON body holding the client id
 * and the repo scope, and maps the JSON answer to a DeviceFlowResult.
 */
package app.cloud

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Asks GitHub for a device code: the first step of the device-flow sign-in (GitHubDevicePoller polls next). */
class DeviceCodeRequest {
    fun run(): DeviceFlowResult {
        val conn = FirebasePerfUrlConnection.instrument(
            URL("https://github.com/login/device/code").openConnection()
        ) as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.setRequestProperty("Accept", "application/json")
            conn.setRequestProperty("Content-Type", "application/json")
            conn.doOutput = true
            // The use block closes the output stream once the body is written. The request
            // completes when responseCode is read next.
            conn.outputStream.use { os ->
                os.write(JSONObject().put("client_id", "YOUR_GITHUB_CLIENT_ID").put("scope", "repo").toString().toByteArray())
            }
            // Only 200 passes, and any other status throws with the code in the message.
            if (conn.responseCode != 200) throw IOException("Device code request failed: ${conn.responseCode}")
            val json = JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).readText())
            return DeviceFlowResult(
                json.getString("device_code"),
                json.getString("user_code"),
                json.getString("verification_uri"),
                json.optInt("expires_in", 900),
                json.optInt("interval", 5)
            )
        } finally {
            // Disconnects on every path, including the IOException thrown above.
            conn.disconnect()
        }
    }
}
