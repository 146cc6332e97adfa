/*
 * Checks whether the named provider is signed in. If it is, a manual sync is enqueued, and two
 * seconds later the progress dialog is dismissed and a dialog reports the start. Only "onedrive"
 * and "dropbox" are checked; any other name counts as not authenticated. Every outcome, including
 * an exception, dismisses the progress dialog, and result dialogs are shown only while the
 * fragment is added and a context exists.
 */
package app.ui.tasks

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.cloud.AuthFlow
import app.cloud.CloudSyncScheduler
import app.cloud.DropboxTokenStore
import app.cloud.OneDriveTokenStore
import app.cloud.StarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.delay

suspend fun syncCoroutine2(
        providerName: String,
        context: Context?,
        progressDialog: AlertDialog,
        fragment: SettingsFragment,
        providerDisplayName: String
    ) {
        try {
            // Each branch builds its token store from the given context and asks its auth object
            // for a boolean sign-in result.
            val isAuthenticated = when (providerName) {
                "onedrive" -> {
                    val oneDriveTokenStore = OneDriveTokenStore(context)
                    val oneDriveAuthManager = StarController(oneDriveTokenStore)
                    oneDriveAuthManager.refreshStarred()
                }
                "dropbox" -> {
                    val dropboxTokenStore = DropboxTokenStore(context)
                    val dropboxAuthManager = AuthFlow(dropboxTokenStore)
                    dropboxAuthManager.updateSignedIn()
                }
                else -> false
            }

            if (isAuthenticated) {
                val syncScheduler = CloudSyncScheduler(context)
                syncScheduler.enqueueManualSync(providerName)

                // The two-second wait only keeps the progress dialog visible; it does not wait for
                // the sync to finish, so the message promises a later notification.
                delay(2000)

                progressDialog.dismiss()
            // A detached fragment or null context skips the dialog; the progress dialog has
            // already been dismissed either way.
            if (fragment.isAdded && context != null) {
                MaterialAlertDialogBuilder(context)
                    .setTitle("Sync Triggered")
                    .setMessage("$providerDisplayName sync has been started. You will receive a notification when the sync completes.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        } else {
            progressDialog.dismiss()
            if (fragment.isAdded && context != null) {
                MaterialAlertDialogBuilder(context)
                    .setTitle("Not Authenticated")
                    .setMessage("Please sign in to $providerDisplayName first")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    } catch (e: Exception) {
        // Errors from the auth checks or the scheduler land here; a null message is shown as
        // "Error: null".
        progressDialog.dismiss()
        if (fragment.isAdded && context != null) {
            MaterialAlertDialogBuilder(context)
                .setTitle("Sync Failed")
                .setMessage("Error: ${e.message}")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
