/*
 * Refreshes the token session for the key first, then reloads.
 */
package app.ui.tasks

import app.ui.tasks.DocumentViewModel

 suspend fun refreshSettings(viewModel: DocumentViewModel, key: String) {
        viewModel.tokenStore.refreshSession(key)
        viewModel.reload()
    }
