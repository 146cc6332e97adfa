package app.ui.tasks

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.cloud.AuthFlow
import app.cloud.CloudProvider
import app.cloud.DropboxTokenExchange
import app.cloud.DropboxTokenStore
import app.notify.AppLogger
import com.drasabex.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Dropbox redirect's code exchanged for tokens, as oneDriveAuth does for OneDrive; the dialog
 * is dismissed on both success and failure.
 */
suspend fun dropboxAuth(activity: MainActivity, code: String, dialog: AlertDialog) {
    try {
        // The token store and the code exchange both run on the IO dispatcher. The dialog and UI
        // calls after them run back on the caller's context.
        val authFlow = AuthFlow(withContext(Dispatchers.IO) { DropboxTokenStore(activity) })
        withContext(Dispatchers.IO) { DropboxTokenExchange(authFlow, code).invoke() }
        dialog.dismiss()
        activity.showProvider(CloudProvider.DROPBOX)
    } catch (e: Exception) {
        // On failure the dialog is closed before the error is logged and toasted, so it never
        // stays open.
        dialog.dismiss()
        AppLogger.logError("Dropbox auth failed", e)
        // Logged twice: once to the app's own log and once to logcat.
        Log.e("DrasaBex", "Dropbox auth failed", e)
        Toast.makeText(activity, "Dropbox authentication failed", Toast.LENGTH_LONG).show()
    }
}
