/*
 * Searches a GitLab project for files and publishes the outcome into the file browser's UI state.
 * The state is first reset to idle. If the provider is not GitLab, the search stops silently. A
 * uri with no path gives EmptyResult. A failed Result or a thrown exception gives SearchError. A
 * success replaces unfilteredFiles and then shows either an empty-result message or the refreshed
 * list.
 */
package app.ui.tasks

import android.net.Uri
import app.cloud.GitLabStorageProvider
import app.notify.AppLogger

/**
 * Performs a GitLab project file search and publishes the result to the file browser.
 */
class GitLabFileSearchTask(
    private val viewModel: FileBrowserViewModel,
    private val uri: Uri,
    private val query: String
) {
    suspend fun run() {
        viewModel.mutableUiState.value = IdleState.INSTANCE

        try {
            val provider = viewModel.getCurrentStorage()
            // This return leaves the idle state set above, with no message.
            if (provider !is GitLabStorageProvider) return

            // A null segment list is treated like an empty path.
            val segments = uri.pathSegments ?: emptyList()
            if (segments.isEmpty()) {
                viewModel.mutableUiState.value = EmptyResult("Cannot determine project")
                return
            }

            // For a uri path such as /1234/src, projectId is "1234".
            val projectId = segments[0]

            val maskedQueryLog = "GitLab project file search: projectId=$projectId, query=$query"
                .replace("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}".toRegex(), "[EMAIL]")
                .replace("/storage/emulated/\\d+/[^/]+".toRegex(), "/storage/emulated/[USER]")
                .replace("/data/user/\\d+".toRegex(), "/data/user/[USER]")

            provider.fetchFileContent(projectId, query)
                .fold(
                    onSuccess = { files ->
                        viewModel.unfilteredFiles = files
                        if (files.isEmpty()) {
                            viewModel.mutableUiState.value = EmptyResult("No files match your search")
                        } else {
                            viewModel.updateFileList()
                        }
                    },
                    onFailure = { e ->
                        AppLogger.log("GitLab project file search failed: ${e.message}", null)
                        viewModel.mutableUiState.value = SearchError(e.message ?: "Search failed")
                    }
                )
        } catch (e: Exception) {
            // Catches exceptions thrown outside the returned Result, such as from
            // getCurrentStorage or fetchFileContent itself.
            AppLogger.log("GitLab project file search exception: ${e.message}", null)
            viewModel.mutableUiState.value = SearchError(e.message ?: "Search failed")
        }
    }
}
