package app.ui.tasks

import com.drasabex.app.ui.CloudGuideFragment

/**
 * The guide's Dropbox Connect button: when already signed in, the account settings open;
 * otherwise Dropbox's sign-in page opens in the browser.
 */
internal suspend fun CloudGuideFragment.signInDropbox() {
    // The sign-in state is asked on every click. A true answer opens settings instead of the
    // browser.
    if (dropboxAuthManager.updateSignedIn()) {
        openSettings("dropbox_account")
    } else {
        startActivity(dropboxAuthManager.createViewIntent())
    }
}
