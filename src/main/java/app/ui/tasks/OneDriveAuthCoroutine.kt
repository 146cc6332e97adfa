/*
 * Completes OneDrive sign-in for the given account by running the token exchange on the IO
 * dispatcher, then closing the progress dialog and showing the OneDrive provider. Any exception
 * also closes the dialog, is logged to both the app logger and logcat, and is reported with a long
 * toast.
 */
package app.ui.tasks

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.drasabex.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloud.OneDriveTokenStore
import app.cloud.StarController
import app.notify.AppLogger

suspend fun oneDriveAuth(activity: MainActivity, accountId: String, dialog: AlertDialog) {
                try {
                    val tokenStore = OneDriveTokenStore(activity)
                    val starController = StarController(tokenStore)

                    withContext(Dispatchers.IO) {
                        starController.exchangeToken(accountId)
                    }

                    // The dialog closes only after the exchange has returned.
                    dialog.dismiss()
                    activity.showProvider(app.cloud.CloudProvider.ONEDRIVE)
                } catch (e: Exception) {
                    dialog.dismiss()
                    AppLogger.logError("OneDrive auth failed", e)
                    Log.e("DrasaBex", "OneDrive auth failed", e)
                    android.widget.Toast.makeText(
                        activity,
                        "OneDrive authentication failed",
                        android.widget.Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
