/*
 * Launches an email composer prefilled with a fixed recipient, a subject carrying the package's
 * versionName and the report text as body. If no app handles the intent, the report is copied to
 * the clipboard and a snackbar says so. Any other launch failure is only printed.
 */
package app.ui.tasks

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri

internal fun BugReportSender(
    activity: SettingsFragment,
    context: Context,
    report: String,
    packageInfo: PackageInfo
) {
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        // A bare mailto: URI with ACTION_SENDTO limits the matching activities to email handlers.
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        putExtra(Intent.EXTRA_SUBJECT, "Bug Report: DrasaBex v${packageInfo.versionName}")
        putExtra(Intent.EXTRA_TEXT, report)
    }

    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Bug Report", report)
        clipboard.setPrimaryClip(clip)
        activity.showSnackbar(0, "No email app found. Diagnostic info copied to clipboard!")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
