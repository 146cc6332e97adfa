/*
 * Starts a directory load. It first sets the UI to idle, stores the given file list and records
 * the directory, then lists markdown files from the current storage. On success, the unfiltered
 * list is kept, and either an empty-result message or a refreshed list is shown. On failure, an
 * error state carries the exception's message or a fallback text.
 */
package app.ui.tasks

import android.net.Uri
import com.drasabex.app.data.FileInfo

suspend fun loadMarkdownFiles(viewModel: FileBrowserViewModel, paths: List<FileInfo>, request: Pair<*, Uri>) {
    viewModel.mutableUiState.value = IdleState.INSTANCE
    viewModel.mutableFiles.value = paths.toList()
    viewModel.mutableDirectory.value = request.second
    
    val storage = viewModel.getCurrentStorage()
    val result = storage.listMarkdownFiles(request.second)
    
    result.fold(
        onSuccess = { files ->
            viewModel.unfilteredFiles = files
            if (files.isEmpty()) {
                viewModel.mutableUiState.value = EmptyResult("No Markdown files found")
            } else {
                viewModel.updateFileList()
            }
            
            // Save last location
            viewModel.preferencesManager.saveLastDirectory(request.second, viewModel.mutableProvider.value.name)
        },
        onFailure = { error ->
            viewModel.mutableUiState.value = SearchError(error.message ?: "Failed to load files")
        }
    )
}
