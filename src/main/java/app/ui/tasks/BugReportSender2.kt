/*
 * Builds a plain-text bug report from device details and recent logcat output, then passes it with
 * the package info to BugReportSender on the main thread.
 */
package app.ui.tasks

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SettingsFragment.sendBugReport(context: Context) {
    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    val logs = try {
        // The -d flag dumps the log and exits, so readText can finish, and -t 200 keeps only the
        // latest 200 lines.
        val process = Runtime.getRuntime().exec("logcat -d -t 200")
        process.inputStream.bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        "Could not retrieve logs: ${e.message}"
    }

    val body = buildString {
        appendLine("Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        appendLine("Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        appendLine()
        appendLine("Describe the bug:")
        // These blank lines leave room under the prompt for the user's description.
        appendLine()
        appendLine()
        appendLine()
        appendLine("--- App Logs ---")
        append(logs)
    }

    withContext(Dispatchers.Main) { BugReportSender(this@sendBugReport, context, body, packageInfo) }
}
