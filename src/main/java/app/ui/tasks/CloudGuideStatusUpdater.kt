/*
 * Sets the status chip and connect button of four cloud services to connected or disconnected,
 * based on each service's auth manager. For each service, run() finds the chip and button in
 * rootView by id, asks the fragment's manager for that service, and passes the pair to the
 * fragment's setConnected or setDisconnected.
 */
package app.ui.tasks

import android.view.View
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.drasabex.app.R

/**
 * Shows the sign-in state of each cloud service in its status chip and connect button.
 */
class CloudGuideStatusUpdater(
    private val rootView: View,
    private val fragment: com.drasabex.app.ui.CloudGuideFragment
) {

    /**
     * The services are checked one after another in a fixed order (GitHub, GitLab, OneDrive,
     * Dropbox), so a slow check holds back every chip after it.
     */
    suspend fun run() {
        val chipGitHub = rootView.findViewById<Chip>(R.id.chipGitHubStatus)
        val btnGitHub = rootView.findViewById<MaterialButton>(R.id.btnConnectGitHub)
        if (fragment.gitHubAuthManager.checkSignedIn()) {
            fragment.setConnected(chipGitHub, btnGitHub)
        } else {
            fragment.setDisconnected(chipGitHub, btnGitHub)
        }

        val chipGitLab = rootView.findViewById<Chip>(R.id.chipGitLabStatus)
        val btnGitLab = rootView.findViewById<MaterialButton>(R.id.btnConnectGitLab)
        // GitLab counts as connected when its manager reports isConfigured(), not through a
        // sign-in check like GitHub's.
        if (fragment.gitLabAuthManager.isConfigured()) {
            fragment.setConnected(chipGitLab, btnGitLab)
        } else {
            fragment.setDisconnected(chipGitLab, btnGitLab)
        }

        val chipOneDrive = rootView.findViewById<Chip>(R.id.chipOneDriveStatus)
        val btnOneDrive = rootView.findViewById<MaterialButton>(R.id.btnConnectOneDrive)
        if (fragment.oneDriveAuthManager.refreshStarred()) {
            fragment.setConnected(chipOneDrive, btnOneDrive)
        } else {
            fragment.setDisconnected(chipOneDrive, btnOneDrive)
        }

        val chipDropbox = rootView.findViewById<Chip>(R.id.chipDropboxStatus)
        val btnDropbox = rootView.findViewById<MaterialButton>(R.id.btnConnectDropbox)
        if (fragment.dropboxAuthManager.updateSignedIn()) {
            fragment.setConnected(chipDropbox, btnDropbox)
        } else {
            fragment.setDisconnected(chipDropbox, btnDropbox)
        }
    }
}
