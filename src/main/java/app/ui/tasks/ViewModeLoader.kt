package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

// Loads the persisted view mode and updates the adapter view
internal suspend fun ViewModeLoader(browser: FileBrowserFragment) {
    val prefManager = browser.viewModeManager ?: throw UninitializedPropertyAccessException("viewModeManager")
    browser.viewMode = prefManager.getViewMode()
    // Posting defers the adapter refresh to the view's message queue; with no view it is skipped.
    browser.view?.post(FileBrowserRunnable(browser, 5))
}
