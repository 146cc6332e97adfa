/*
 * Runs a file search inside one GitHub repository and publishes loading, empty, error or list
 * states to the view model's UI state. The owner and repo come from the first two path segments of
 * the given Uri. Found files go into unfilteredFiles, which updateFileList turns into the shown
 * list.
 */
package app.ui.tasks

import android.net.Uri
import app.cloud.GitHubRepository
import app.notify.AppLogger

/**
 * Searches files in the GitHub repository named by the first two segments of [path],
 * when the [FileBrowserViewModel]'s current storage is a [GitHubRepository].
 */
internal suspend fun FileBrowserViewModel.gitHubFileSearch(path: Uri, query: String): Unit {
        // Set first so the UI shows progress while the search runs; the branches below replace it
        // with a result or an error.
        mutableUiState.value = LoadingState.INSTANCE

        try {
            val storage = getCurrentStorage()

            if (storage is GitHubRepository) {
                val segments = path.pathSegments ?: emptyList()
                // For example, a path "/owner/repo/docs" gives owner "owner" and repo "repo",
                // while "/owner" has one segment and ends here.
                if (segments.size < 2) {
                    mutableUiState.value = EmptyResult("Cannot determine repository")
                    return
                }

                val owner = segments[0]
                val repo = segments[1]

                // Redacted form of the search parameters
                val logMessage = "GitHub repo file search: owner=$owner, repo=$repo, query=$query"
                    .replace("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}".toRegex(), "[EMAIL]")
                    .replace("/storage/emulated/\\d+/[^/]+".toRegex(), "/storage/emulated/[USER]")
                    .replace("/data/user/\\d+".toRegex(), "/data/user/[USER]")

                val result = storage.searchRepoFiles(
                    owner,
                    repo,
                    query
                )

                // The let lambda ends in an assignment, so it yields Unit and the run block
                // executes only when the Result holds no exception.
                result.exceptionOrNull()?.let { error ->
                    AppLogger.e("GitHub repo file search failed: ${error.message}", null)
                    mutableUiState.value = SearchError(error.message ?: "Search failed")
                } ?: run {
                    // Reached only on success, so getOrDefault returns the found list.
                    unfilteredFiles = result.getOrDefault(emptyList())
                    if (unfilteredFiles.isEmpty()) {
                        mutableUiState.value = EmptyResult("No files match your search")
                    } else {
                        updateFileList()
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown rather than returned inside a Result land here and get the same
            // SearchError state.
            AppLogger.e("GitHub repo file search exception: ${e.message}", null)
            mutableUiState.value = SearchError(e.message ?: "Search failed")
        }
}
