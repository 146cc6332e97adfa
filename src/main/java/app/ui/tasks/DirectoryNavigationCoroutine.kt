/*
 * Opens a directory in the file browser. It works out a display name for the URI, lists its
 * Markdown files through the current storage, then rebuilds the breadcrumb stack before publishing
 * the files. GitHub, Dropbox and OneDrive breadcrumbs are rebuilt from the URI path alone, GitLab
 * and content or file URIs go to helper builders, and other schemes trim or extend the existing
 * stack. On success the directory is saved to preferences, and on failure the files and current
 * directory are cleared and an error state is shown.
 */
package app.ui.tasks

import android.net.Uri
import androidx.lifecycle.viewModelScope
import app.cloud.CloudProvider
import app.notify.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun FileBrowserViewModel.directoryNavigationCoroutine(uri: Uri) {
    // The new directory is published before listing starts, so a failed listing later has to set
    // it back to null.
    mutableUiState.value = IdleState.INSTANCE
    mutableDirectory.value = uri
    mutableSpecialView.value = false
    val storage = getCurrentStorage()
    val navStack = getNavStack()

    // For special scheme URIs, extract the display name directly from the URI path.
    // Any other URI asks the storage for the file's metadata.
    val scheme = uri.scheme
    val pathSegments = uri.pathSegments
    val host = uri.host ?: ""
    
    val displayName = when (scheme) {
        "github" -> {
            when {
                host == "repos" -> "GitHub"
                host == "starred" -> "Starred"
                host == "repo" -> {
                    if (pathSegments.size >= 2) {
                        if (pathSegments.size > 3 && pathSegments[2] == "tree") {
                            pathSegments.last()
                        } else {
                            pathSegments[1]
                        }
                    } else null
                }
                else -> null
            }
        }
        "gitlab" -> {
            when {
                host == "projects" -> "GitLab"
                host == "project" -> {
                    if (pathSegments.isNotEmpty()) {
                        // Example: project/p/tree/src has segments [p, tree, src] and gives "src",
                        // while project/p gives "p".
                        if (pathSegments.size > 2 && pathSegments[1] == "tree") {
                            pathSegments.last()
                        } else {
                            pathSegments[0]
                        }
                    } else null
                }
                else -> null
            }
        }
        "dropbox" -> {
            if (pathSegments.isNotEmpty()) pathSegments.last() else null
        }
        "onedrive" -> {
            if (pathSegments.isNotEmpty()) pathSegments.last() else null
        }
        else -> null
    } ?: run {
        (storage.getFileInfo(uri).getOrNull()?.name) ?: "Folder"
    }

    // Fallback: replace a generic or empty name with the URI's last path segment
    var finalDisplayName = displayName
    // Example: a generic "Folder" name for a URI whose last segment is "notes:" becomes "notes".
    // If the trimmed segment is empty, the generic name stays.
    if (finalDisplayName == "Document" || finalDisplayName == "Folder" || finalDisplayName == "Unknown" || finalDisplayName.isEmpty()) {
        uri.lastPathSegment?.let { segment ->
            val cleanSegment = segment.removeSuffix("/").removeSuffix(":")
            if (cleanSegment.isNotEmpty()) {
                finalDisplayName = cleanSegment
            }
        }
    }

    // Breadcrumbs, the published files and the saved directory are only touched when this listing
    // succeeds.
    val listResult = storage.listMarkdownFiles(uri)
    listResult.getOrNull()?.let { files ->
        // Special breadcrumb building for cloud providers with hierarchical structures
        if (uri.scheme == "github") {
            // GitHub structure handling
            navStack.clear()
            // The GitHub stack always restarts from the repository list, and each tree entry
            // extends the previous URI. For [o, r, tree, main, docs] the entries are GitHub, r,
            // main (…/tree/main) and docs (…/tree/main/docs).
            navStack.add(Pair("GitHub", Uri.parse("github://repos")))
            if (uri.host == "repo" && pathSegments.size >= 2) {
                val owner = pathSegments[0]
                val repo = pathSegments[1]
                navStack.add(Pair(repo, Uri.parse("github://repo/$owner/$repo")))
                
                // Add tree segments if present
                if (pathSegments.size > 3 && pathSegments[2] == "tree") {
                    var treeUriStr = "github://repo/$owner/$repo/tree"
                    for (i in 3 until pathSegments.size) {
                        val seg = pathSegments[i]
                        treeUriStr += "/$seg"
                        navStack.add(Pair(seg, Uri.parse(treeUriStr)))
                    }
                }
            }
        } else if (uri.scheme == "gitlab") {
            buildGitLabBreadcrumbs(uri, navStack, storage)
        } else if (uri.scheme == "dropbox" || uri.scheme == "onedrive") {
            val providerName = if (uri.scheme == "dropbox") "Dropbox" else "OneDrive"
            navStack.clear()
            navStack.add(Pair(providerName, Uri.parse("${uri.scheme}://root")))
            if (uri.host == "folder" && pathSegments.isNotEmpty()) {
                var folderUriStr = "${uri.scheme}://folder"
                pathSegments.forEach { seg ->
                    folderUriStr += "/$seg"
                    navStack.add(Pair(seg, Uri.parse(folderUriStr)))
                }
            }
        } else if (uri.scheme != "content" && uri.scheme != "file") {
            // Other schemes: trim back to an existing breadcrumb or append a new one
            val entry = Pair(finalDisplayName, uri)
            // Returning to a URI already in the stack drops every entry after it: with four
            // entries and a match at index 1, two are removed.
            val existing = navStack.indexOfFirst { it.second == uri }
            if (existing != -1) {
                val toRemove = navStack.size - (existing + 1)
                repeat(toRemove) { navStack.removeAt(navStack.lastIndex) }
            } else if (navStack.isNotEmpty() && navStack.last().second == uri) {
                // Already showing this directory — re-list without duplicating the breadcrumb
            } else {
                navStack.add(entry)
            }
        } else {
            buildContentBreadcrumbs(uri, navStack)
        }

        // The full listing is kept in unfilteredFiles as well as published, before updateFileList
        // runs.
        unfilteredFiles = files
        mutableFiles.value = files
        updateFileList()

        // Load details of the listed local subfolders in the background
        val currentProvider = provider.value
        if (currentProvider == CloudProvider.LOCAL) {
            val directories = files.filter { it.isDirectory }
            if (directories.isNotEmpty()) {
                // Sizes load on the IO dispatcher in viewModelScope without being awaited, so the
                // list appears first.
                viewModelScope.launch(Dispatchers.IO) { loadFileSizes(directories, this@directoryNavigationCoroutine, storage) }
            }
        }
        
        // The empty message only appears at the top level, so an empty subfolder keeps the idle
        // state set at the start.
        if (files.isEmpty() && navStack.size <= 1) {
            mutableUiState.value = EmptyResult("No Markdown files found")
        }
        
        // The directory is saved twice, once with the provider name and once without.
        preferencesManager.saveLastDirectory(uri, currentProvider.name)
        preferencesManager.saveLastDirectory(uri)
    }
    listResult.exceptionOrNull()?.let { error ->
        AppLogger.error("FileBrowserViewModel: navigateToDirectory FAILED: ${error.message}", error)
        navStack.clear()
        mutableFiles.value = emptyList()
        mutableDirectory.value = null
        AppLogger.info("FileBrowserViewModel: cleared _currentDirectory to null after error")
        mutableUiState.value = SearchError(error.message ?: "Failed to load files")
        val errorProvider = provider.value
        // Only a local provider also forgets the saved directory after a failure.
        if (errorProvider == CloudProvider.LOCAL) {
            preferencesManager.saveLastDirectory(null)
        }
    }
}
