/*
 * Sends a search to whichever storage provider is current and turns its Result into a UI state:
 * SearchError on failure, EmptyResult when nothing matched, otherwise the list via updateFileList.
 * GitHub and GitLab searches get only the query, while Dropbox and OneDrive also receive
 * itemLabel. Found files replace unfilteredFiles, the list updateFileList draws from. Any other
 * storage makes no search call and only re-runs updateFileList on the current listing.
 */
package app.ui.tasks

import app.cloud.DropboxStorageProvider
import app.cloud.GitHubRepository
import app.cloud.GitLabStorageProvider
import app.cloud.OneDriveStorageProvider

/**
 * Searches the current storage provider for [query]; [itemLabel] names the searched
 * items in the message shown when nothing matches.
 */
internal suspend fun FileBrowserViewModel.repoSearch(query: String, itemLabel: String): Unit {
    mutableUiState.value = LoadingState.INSTANCE

    val storage = getCurrentStorage()
    if (storage is GitHubRepository) {
        val result = storage.search(query)
        // The let lambda ends in an assignment, so it yields Unit and run executes only when the
        // Result holds no exception.
        result.exceptionOrNull()?.let { error ->
            mutableUiState.value = SearchError(error.message ?: "Search failed")
        } ?: run {
            unfilteredFiles = result.getOrDefault(emptyList())
            if (unfilteredFiles.isEmpty()) {
                // For example, itemLabel "repositories" gives "No repositories match your search".
                mutableUiState.value = EmptyResult("No $itemLabel match your search")
            } else {
                updateFileList()
            }
        }
    } else if (storage is GitLabStorageProvider) {
        val result = storage.search(query)
        result.exceptionOrNull()?.let { error ->
            mutableUiState.value = SearchError(error.message ?: "Search failed")
        } ?: run {
            unfilteredFiles = result.getOrDefault(emptyList())
            if (unfilteredFiles.isEmpty()) {
                mutableUiState.value = EmptyResult("No $itemLabel match your search")
            } else {
                updateFileList()
            }
        }
    } else if (storage is DropboxStorageProvider) {
        val result = storage.search(query, itemLabel)
        result.exceptionOrNull()?.let { error ->
            mutableUiState.value = SearchError(error.message ?: "Search failed")
        } ?: run {
            unfilteredFiles = result.getOrDefault(emptyList())
            if (unfilteredFiles.isEmpty()) {
                mutableUiState.value = EmptyResult("No $itemLabel match your search")
            } else {
                updateFileList()
            }
        }
    } else if (storage is OneDriveStorageProvider) {
        val result = storage.search(query, itemLabel)
        result.exceptionOrNull()?.let { error ->
            mutableUiState.value = SearchError(error.message ?: "Search failed")
        } ?: run {
            unfilteredFiles = result.getOrDefault(emptyList())
            if (unfilteredFiles.isEmpty()) {
                mutableUiState.value = EmptyResult("No $itemLabel match your search")
            } else {
                updateFileList()
            }
        }
    } else if (unfilteredFiles.isNotEmpty()) {
        // For other sources, just re-filter the current listing
        updateFileList()
    }
}
