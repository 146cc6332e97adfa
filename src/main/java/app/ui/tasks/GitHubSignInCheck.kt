package app.ui.tasks

import androidx.lifecycle.lifecycleScope
import com.drasabex.app.ui.CloudGuideFragment
import kotlinx.coroutines.launch

/**
 * Opens the GitHub account settings when already signed in; otherwise starts [GitHubAuthDialogTask].
 */
suspend fun gitHubSignInCheck(fragment: CloudGuideFragment) {
    // When already signed in this returns early, so no auth dialog is started.
    val saved = fragment.gitHubAuthManager.checkSignedIn()
    if (saved) {
        fragment.openSettings("github_account")
        return
    }

    // Launched in the fragment's lifecycle scope so the dialog is tied to the fragment, not to the
    // caller's coroutine.
    fragment.lifecycleScope.launch { 
        GitHubAuthDialogTask(fragment).run()
    }
}
