/*
 * Launches the intent built by the fragment's OneDrive auth manager as an activity.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

internal suspend fun signInOneDrive(fragment: FileBrowserFragment) {
    val intent = fragment.onedriveAuthManager.buildOpenIntent()
    fragment.startActivity(intent)
}
