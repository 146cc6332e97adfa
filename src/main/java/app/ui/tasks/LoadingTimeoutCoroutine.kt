/*
 * Marks the view model as loading and reloads the document under a 15-second limit. Only after a
 * successful reload does it store the URL and run the search.
 */
package app.ui.tasks

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

suspend fun loadWithTimeout(viewModel: FileBrowserViewModel, url: String) {
        viewModel.status.value = SearchLoadingState
        viewModel.loading.value = true
        viewModel.toc.value = null

        try {
            withTimeout(15000) {
                viewModel.reloadDocument()
            }
        } catch (e: TimeoutCancellationException) {
            viewModel.status.value = SearchError("Loading timed out. Please try again.")
            return
        }

        viewModel.savedZoom = url
        viewModel.zoomLevel = viewModel.documentUri
        viewModel.search(url)
    }
