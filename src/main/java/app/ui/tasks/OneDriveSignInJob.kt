/*
 * Starts OneDrive sign-in by opening the onedrive_account settings when refreshStarred returns
 * true, and otherwise launching the auth manager's open intent.
 */
package app.ui.tasks

import android.content.Intent
import com.drasabex.app.ui.CloudGuideFragment

internal suspend fun CloudGuideFragment.signInOneDrive() {
    if (oneDriveAuthManager.refreshStarred()) {
        openSettings("onedrive_account")
    } else {
        val intent: Intent = oneDriveAuthManager.buildOpenIntent()
        startActivity(intent)
    }
}
