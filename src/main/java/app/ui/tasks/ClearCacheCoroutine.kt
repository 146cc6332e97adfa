/*
 * Clears cached data in two background steps, then reports the result on the settings screen. The
 * fragment is checked before the work and again after it, since it can detach while the coroutine
 * is suspended. On success a snackbar shows the caller-supplied size and the stats are refreshed;
 * any exception shows an error dialog instead.
 */
package app.ui.tasks

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.cloud.CloudCache
import app.notify.SnackbarHelper

suspend fun clearCache(context: Context?, fragment: SettingsFragment, sizeText: String) {
            // A null context ends the call silently, with no message.
            if (context == null) return
            try {
                if (!fragment.isAdded) return
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.IO, CacheCleaner(context, null) as suspend CoroutineScope.() -> Any?)

                val cache = CloudCache(context, 0, 6)
                withContext(Dispatchers.IO, app.cloud.ClearCacheAction(cache, null) as suspend CoroutineScope.() -> Any?)
                // requireView() throws once the fragment is detached, so the UI update runs only
                // while it is still added.
                if (fragment.isAdded) {
                    val snackbar = Snackbar.make(
                        SnackbarHelper.findParentView(
                            fragment.activity,
                            fragment.requireView()
                        ), "Cache cleared \u2014 freed $sizeText MB",
                        Snackbar.LENGTH_SHORT
                    )
                    SnackbarHelper.attach(
                        snackbar,
                        fragment.activity
                    )
                    snackbar.show()
                    fragment.refreshStats()
                }
            } catch (e: Exception) {
                // No dialog is shown if the fragment was already detached when the failure
                // happened.
                if (!fragment.isAdded) return
                MaterialAlertDialogBuilder(context)
                    .setTitle("Error")
                    .setMessage("Failed to clear cache: ${e.message}")
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
