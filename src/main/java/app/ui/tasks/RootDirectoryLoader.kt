/*
 * Resolves the active provider's root folder once access is confirmed, or signals a sign-in
 * request otherwise. It refreshes the current storage's access token and uses the result as the
 * permission flag. With access it navigates to a fixed root URI per cloud provider; without it, it
 * emits the provider on the view model's events.
 */
package app.ui.tasks

import android.net.Uri
import app.cloud.CloudProvider
import app.notify.AppLogger

suspend fun RootDirectoryLoader(viewModel: FileBrowserViewModel, provider: CloudProvider) {
    val storage = viewModel.getCurrentStorage()
    val hasPermissions = storage.refreshAccessToken()
    AppLogger.debug("FileBrowserViewModel: provider=$provider hasPermissions=$hasPermissions")
    if (hasPermissions) {
        val rootDir = when (provider) {
            // LOCAL has no root URI, so with access granted nothing is navigated for local
            // storage.
            CloudProvider.LOCAL -> null
            CloudProvider.GITHUB -> Uri.parse("github://repos")
            CloudProvider.GITLAB -> Uri.parse("gitlab://projects")
            CloudProvider.DROPBOX -> Uri.parse("dropbox://root")
            CloudProvider.ONEDRIVE -> Uri.parse("onedrive://root")
        }
        AppLogger.debug("FileBrowserViewModel: resolved rootDir=$rootDir")
        if (rootDir != null) {
            viewModel.navigateToDirectory(rootDir)
        }
    } else {
        AppLogger.warn("FileBrowserViewModel: not authenticated, emitting requestSignIn for $provider")
        viewModel.mutableEvents.tryEmit(provider)
    }
}
