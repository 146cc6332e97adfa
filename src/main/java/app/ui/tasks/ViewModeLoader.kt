package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

// Loads the persisted view mode and updates the adapter view
internal suspend fun ViewModeLoader(browser: FileBrowserFragment) {
    val prefManager = browser.preferenceStore ?: throw UninitializedPropertyAccessException("viewModeManager")
    browser.viewMode = prefManager.getViewMode2()
    // Posting defers the adapter refresh to the view's message queue; with no view it is skipped.
    browser.view?.post(FileBrowserRunnable(browser, 5))
}
