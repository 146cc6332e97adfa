/*
 * Runs a time-limited file search and turns its outcome into a UI state: a file list, an
 * empty-result message or an error. Matches collect in a list declared outside the try block, so
 * the timeout handler can still publish what was found.
 */
package app.ui.tasks

import android.net.Uri
import com.drasabex.app.data.FileInfo
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Searches [folderUri] for files matching [query], giving up after 30 seconds.
 */
suspend fun searchCoroutine(
    viewModel: FileBrowserViewModel,
    folderUri: Uri?,
    query: String
) {
    // Clears any earlier result state before the search starts.
    viewModel.mutableUiState.value = (
        IdleState.INSTANCE
    )
    val matchingFiles = mutableListOf<FileInfo>()
    try {
        val storage = viewModel.getCurrentStorage()

        withTimeout(30_000) {
            loadFiles(
                viewModel = viewModel,
                query = query,
                folderUri = folderUri,
                storage = storage,
                result = matchingFiles
            )
        }

        viewModel.unfilteredFiles = matchingFiles   
        if (matchingFiles.isEmpty()) {
            viewModel.mutableUiState.value = EmptyResult("No files match your search")
        } else {
            viewModel.updateFileList()
        }  
    } catch (_: TimeoutCancellationException) {
        // loadFiles fills matchingFiles as it goes, so the partial results found before the
        // timeout are kept and shown.
        viewModel.unfilteredFiles = matchingFiles
        if (viewModel.unfilteredFiles.isEmpty()) {
            viewModel.mutableUiState.value = (
                EmptyResult(
                    "Search timed out. Try a more specific query."
                )
            )
        }
        else { viewModel.updateFileList() }    
    } catch (e: Exception) {
        // TimeoutCancellationException is itself an Exception, so its catch must come first. Any
        // other failure shows an error and leaves unfilteredFiles as it was, dropping partial
        // matches.
        viewModel.mutableUiState.value = (
            SearchError(
                e.message ?: "Search failed"
            )
        )
    }
}
