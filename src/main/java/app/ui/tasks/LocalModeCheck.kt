package app.ui.tasks

import app.cloud.CloudProvider
import com.drasabex.app.ui.FileBrowserFragment

/**
 * Checks that the current storage is usable and resets the browser state when it is not.
 */
suspend fun localModeCheck(fragment: FileBrowserFragment) {
    // Local storage is always usable; other providers must refresh their access token.
    val viewModel = fragment.fileBrowserViewModel
    // Local storage needs no token; every other provider is valid only if the refresh succeeds.
    val isValid = if (viewModel.provider.value == CloudProvider.LOCAL) {
        true
    } else {
        viewModel.getCurrentStorage().refreshAccessToken()
    }

    if (!isValid) {
        fragment.fileBrowserViewModel.resetState()
    }
}
