package app.ui.tasks

import app.cloud.SortAndSaveRepos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the background work for [query] on the IO dispatcher, then reloads the view model.
 */
suspend fun syncCoroutine(viewModel: DocumentViewModel, query: String) {
    // The reload runs after the IO work returns, so it sees the saved results.
    withContext(Dispatchers.IO) { SortAndSaveRepos(viewModel.preferencesManager, query) }
    viewModel.reload()
}
