/*
 * Switches the file browser to a storage provider and, for the GitHub, GitLab, Dropbox and
 * OneDrive providers, starts that provider's sign-in when no access token is stored. GitHub and
 * GitLab tokens are read on the calling context, while Dropbox and OneDrive tokens are read on the
 * IO dispatcher. In the try block the switch comes before any sign-in. If the check, the switch or
 * the sign-in throws, the error is logged and switchProvider is called again, so it can run twice.
 */
package app.ui.tasks

import android.util.Log
import app.cloud.CloudProvider
import app.cloud.DropboxAccessTokenQuery
import app.cloud.DropboxTokenStore
import app.cloud.GitHubTokenStore
import app.cloud.GitLabTokenStore
import app.cloud.OneDriveTokenStore
import app.cloud.ReadOneDriveAccessTokenAction
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun switchStorageProvider(provider: CloudProvider, activity: MainActivity, fragment: FileBrowserFragment) {
        // If switching to a cloud provider, check if authenticated
        var needsAuth = false

        try {
            when (provider) {
                CloudProvider.GITHUB -> {
                    val tokenStore = GitHubTokenStore(activity)
                    needsAuth = tokenStore.getToken() == null
                }
                CloudProvider.GITLAB -> {
                    val tokenStore = GitLabTokenStore(activity)
                    needsAuth = tokenStore.getAccessToken() == null
                }
                CloudProvider.DROPBOX -> {
                    val dropboxTokenStore = DropboxTokenStore(activity)
                    // The Dropbox token query runs on the IO dispatcher, and a null result means
                    // sign-in is needed.
                    needsAuth = withContext(Dispatchers.IO) { DropboxAccessTokenQuery(dropboxTokenStore, null).invokeSuspend(Unit) } == null
                }
                CloudProvider.ONEDRIVE -> {
                    val onedriveTokenStore = OneDriveTokenStore(activity)
                    needsAuth = withContext(Dispatchers.IO) { ReadOneDriveAccessTokenAction(onedriveTokenStore, null).invokeSuspend(Unit) } == null
                }
                else -> {
                    // Any other provider skips the token check and is never offered a sign-in.
                    needsAuth = false
                }
            }

            fragment.switchProvider(provider)
            // A provider without a stored token offers its sign-in
            if (needsAuth) {
                when (provider) {
                    CloudProvider.GITHUB -> fragment.signInToGitHub()
                    CloudProvider.GITLAB -> fragment.signInToGitLab()
                    CloudProvider.DROPBOX -> fragment.signInToDropbox()
                    CloudProvider.ONEDRIVE -> fragment.signInToOneDrive()
                    else -> {}
                }
            }
        } catch (e: Exception) {
            // The catch still switches the provider, so a failed token read leaves the user on the
            // chosen provider without a sign-in prompt.
            Log.e("DrasaBex", "switchStorageProvider: Error checking auth", e)
            fragment.switchProvider(provider)
        }
    }
