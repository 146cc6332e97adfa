/*
 * Resets the UI state to idle, then allows the cached load with sync 15 seconds; on timeout the
 * state becomes a search error.
 */
package app.ui.tasks

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

suspend fun loadWithTimeout(viewModel: FileBrowserViewModel) {
    viewModel._uiState.value = IdleState
    try {
        withTimeout(15_000L) { viewModel.loadCachedWithSync() }
    } catch (e: TimeoutCancellationException) {
        viewModel._uiState.value = SearchError("Loading timed out. Please try again.")
    }
}
