/*
 * Backs a file browser over one local storage and up to four optional cloud storages, publishing
 * UI state, the current folder, the raw listing, the active provider and a recent-files flag as
 * read-only flows. Each provider keeps its own breadcrumb stack, and getNavStack picks it by the
 * current provider. Navigation and search run in viewModelScope, and the previous navigationJob or
 * searchJob is cancelled before a new one starts. updateFileList is where unfilteredFiles,
 * searchQuery, directorySizes, sortOrder and the breadcrumb stack are combined into uiState, and a
 * session refresh runs as soon as the model is built.
 */
package app.ui.tasks

import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.calendar.style.ExportComparator
import app.cloud.CloudProvider
import app.cloud.CloudProvider2
import app.cloud.FileSortComparator
import app.cloud.StorageModeStore
import app.cloud.PreferencesManager
import app.notify.AppLogger
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.RecentFileEntry
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Any cloud manager may be null. getCurrentStorage and getStorageForUri then fall back to the
 * local storage, so calls never fail for lack of a manager.
 */
class FileBrowserViewModel(
    localStorageManager: CloudProvider2,
    private val githubStorageManager: CloudProvider2?,
    private val gitlabStorageManager: CloudProvider2?,
    private val dropboxStorageManager: CloudProvider2?,
    private val onedriveStorageManager: CloudProvider2?,
    val storageSelector: StorageModeStore,
    val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Used directly for local work and as the fallback for every missing cloud manager.
     */
    private val localStorage = localStorageManager

    /**
     * Starts as IdleState. updateFileList treats IdleState and EmptyResult as already empty and
     * does not replace them when a listing comes back empty.
     */
    @JvmField val mutableUiState = MutableStateFlow<BaseComponent>(IdleState.INSTANCE)
    val uiState: StateFlow<BaseComponent> = mutableUiState.asStateFlow()

    /**
     * Null means no folder is open. refresh, clearSearch and search combine null with specialView
     * to detect the recent-files view.
     */
    val mutableDirectory = MutableStateFlow<Uri?>(null)
    val directory: StateFlow<Uri?> = mutableDirectory.asStateFlow()

    /**
     * The unfiltered listing, set by navigateUp and cleared by resetState and provider switches.
     * Search results and sorting go to uiState, not here.
     */
    val mutableFiles = MutableStateFlow<List<FileInfo>>(emptyList())
    val files: StateFlow<List<FileInfo>> = mutableFiles.asStateFlow()

    /**
     * Selects the storage, the breadcrumb stack, the empty-state message and the URI schemes
     * accepted by initFromPreferences and refresh.
     */
    val mutableProvider = MutableStateFlow(CloudProvider.LOCAL)
    val provider: StateFlow<CloudProvider> = mutableProvider.asStateFlow()

    /**
     * True while the recent-files view is shown. It suppresses the ".." entry, and search in this
     * view filters names instead of querying storage.
     */
    val mutableSpecialView = MutableStateFlow(false)
    val specialView: StateFlow<Boolean> = mutableSpecialView.asStateFlow()

    /**
     * With replay 0, values emitted while nothing collects are dropped. The one-slot buffer lets
     * tryEmit succeed while a collector is still handling the previous value.
     */
    val mutableEvents = MutableSharedFlow<CloudProvider>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<CloudProvider> = mutableEvents

    /**
     * Breadcrumbs as (display name, URI), with the root at index 0 and the open folder last.
     * navigateUp pops the last entry and reloads the new last one, and updateFileList names ".."
     * after the second-to-last.
     */
    @JvmField val localStack = ArrayList<Pair<String, Uri>>()
    private val githubStack = ArrayList<Pair<String, Uri>>()
    private val gitlabStack = ArrayList<Pair<String, Uri>>()
    private val dropboxStack = ArrayList<Pair<String, Uri>>()
    private val onedriveStack = ArrayList<Pair<String, Uri>>()
    /**
     * Read from preferences on every refreshSession. When true, a successful token refresh only
     * shows the loading state.
     */
    var firstLoad = true
    /**
     * The listing before search filtering and sorting. A search replaces it with its results,
     * while filesBeforeSearch holds the original.
     */
    @JvmField var unfilteredFiles = emptyList<FileInfo>()
    @JvmField var sortOrder = SortOrder.NAME_ASC
    var searchQuery = ""
    /**
     * Snapshot taken only when empty, so repeated queries all start from the original listing.
     * clearSearch restores it, and navigation empties it.
     */
    private var filesBeforeSearch = emptyList<FileInfo>()
    /**
     * Computed folder totals keyed by URI. updateFileList copies them into the size of matching
     * directory entries.
     */
    internal val directorySizes = mutableMapOf<Uri, Long>()
    private var navigationJob: Job? = null
    private var searchJob: Job? = null

    /**
     * The session is checked at once, so the first state shown depends on token refresh and stored
     * preferences.
     */
    init {
        viewModelScope.launch {
            refreshSession()
        }
    }

    /**
     * Picks the result from two facts, whether the token refreshed and whether this is the first
     * launch. Success on first launch shows loading, and success otherwise reopens the saved
     * folder. On failure, LOCAL shows EmptyState, while a cloud provider goes through resetState,
     * which clears its stack and shows its sign-in message.
     */
    suspend fun refreshSession() {
        firstLoad = preferencesManager.isFirstLaunch()
        val mgr = getCurrentStorage()
        val refreshed = mgr.refreshAccessToken()

        if (refreshed) {
            if (firstLoad) {
                mutableUiState.value = LoadingState.INSTANCE
            } else {
                initFromPreferences()
            }
        } else {
            if (mutableProvider.value == CloudProvider.LOCAL) {
                mutableUiState.value = EmptyState.INSTANCE
            } else {
                resetState()
            }
        }
    }

    /**
     * Builds entries from stored recents with size 0. The name is used for both name fields and
     * lastOpened for both time fields, and the list is kept in unfilteredFiles so searchLocalFiles
     * can filter it.
     */
    suspend fun loadRecentFiles() {
        val recents: List<RecentFileEntry> = preferencesManager.getRecentFiles()
        if (recents.isNotEmpty()) {
            val files = recents.map { recent ->
                FileInfo(recent.uri, recent.name, recent.name, 0L, recent.lastOpened, false, recent.lastOpened)
            }
            // The mapped list has one entry per recent, so this is non-empty whenever recents is.
            // Both empty paths show the same message.
            if (files.isNotEmpty()) {
                unfilteredFiles = files
                mutableUiState.value = RecentFiles(files)
            } else {
                mutableUiState.value = EmptyResult("No recent files available")
            }
        } else {
            mutableUiState.value = EmptyResult("No recent files available")
        }
    }

    /** Rebuilds the local breadcrumb trail from the selected tree root down to [uri]. */
    suspend fun buildContentBreadcrumbs(uri: Uri, stack: MutableList<Pair<String, Uri>>) {
        // The account URI is the chosen tree root. If it is null, or equals uri, the else branch
        // leaves a single crumb.
        val local = localStorage
        val accountUri = local.getAccount() as Uri?
        if (accountUri != null && accountUri != uri) {
            stack.clear()

            // For document-provider URIs, the tree ID and document ID are compared to rebuild one
            // crumb per folder between the root and uri.
            if (uri.scheme == "content") {
                val rootUri = try {
                    DocumentsContract.getTreeDocumentId(accountUri)
                } catch (_: Exception) { null }
                val docId = try {
                    DocumentsContract.getDocumentId(uri)
                } catch (_: Exception) { null }

                if (rootUri != null && docId != null) {
                    // The text before the first ':' is dropped, and an ID without ':' becomes "".
                    // Example: root "primary:Docs" and doc "primary:Docs/Notes/a" give "Docs" and
                    // "Docs/Notes/a".
                    val cleanRootUri = rootUri.substringAfter(':', "")
                    val cleanDocId = docId.substringAfter(':', "")
                    val rootInfo = local.getFileInfo(accountUri).getOrNull()
                    val rootName = rootInfo?.name
                        ?: cleanRootUri.substringAfterLast('/', cleanRootUri).ifEmpty { cleanRootUri }.ifEmpty { "Local" }
                    stack.add(Pair(rootName, accountUri))

                    // A document that does not extend the root ID, or is only as long as it, gets
                    // just root plus itself, named "Folder" when no name is found.
                    if (!cleanDocId.startsWith(cleanRootUri) || cleanDocId.length <= cleanRootUri.length) {
                        val currentInfo = local.getFileInfo(uri).getOrNull()
                        val currentName = currentInfo?.name ?: "Folder"
                        stack.add(Pair(currentName, uri))
                        return
                    }

                    // One breadcrumb per path segment below the tree root
                    val relPath = cleanDocId.substring(cleanRootUri.length).trimStart('/')
                    val segments = relPath.split("/").filter { it.isNotEmpty() }
                    var currentPath: String = rootUri
                    for (segment in segments) {
                        currentPath = if (currentPath.endsWith(':')) "$currentPath$segment" else "$currentPath/$segment"
                        // Each crumb gets a tree-based document URI for its own ID, so tapping it
                        // opens that folder inside the granted tree.
                        val segmentUri = DocumentsContract.buildDocumentUriUsingTree(accountUri, currentPath)
                        val segmentInfo = local.getFileInfo(segmentUri).getOrNull()
                        val segmentName = segmentInfo?.name
                            ?: segment
                        stack.add(Pair(segmentName, segmentUri))
                    }
                    return
                }
            }

            // Non-content URIs, or content IDs that could not be read, get root plus current. A
            // missing name uses the last path segment after its last '/' and ':'. For example,
            // "primary:Docs/Notes" gives "Notes".
            val rootInfo = local.getFileInfo(accountUri).getOrNull()
            val rootName = rootInfo?.name ?: run {
                val lastSegment = accountUri.lastPathSegment
                if (lastSegment != null) {
                    val base = lastSegment.substringAfterLast('/', lastSegment)
                    base.substringAfterLast(':', base)
                } else "Local"
            }
            stack.add(Pair(rootName, accountUri))
            val currentInfo = local.getFileInfo(uri).getOrNull()
            val currentName = currentInfo?.name ?: run {
                val lastSegment = uri.lastPathSegment
                if (lastSegment != null) {
                    val base = lastSegment.substringAfterLast('/', lastSegment)
                    base.substringAfterLast(':', base)
                } else "Folder"
            }
            if (uri != accountUri) {
                stack.add(Pair(currentName, uri))
            }
        } else {
            // No root selected, or uri is the root itself: the stack holds only uri.
            stack.clear()
            val fileInfo = local.getFileInfo(uri).getOrNull()
            val name = fileInfo?.name ?: "Local"
            stack.add(Pair(name, uri))
        }
    }

    suspend fun buildGitLabBreadcrumbs(uri: Uri, stack: MutableList<Pair<String, Uri>>, storage: CloudProvider2) {
        stack.clear()
        val gitlabRoot = Pair("GitLab", Uri.parse("gitlab://projects"))
        stack.add(gitlabRoot)

        val segments = uri.pathSegments
        if (uri.host == "project" && segments.size >= 1) {
            val projectId = segments[0]
            val projectUri = Uri.parse("gitlab://project/$projectId")
            val fileInfo = storage.getFileInfo(projectUri).getOrNull()
            val projectName = fileInfo?.name ?: projectId
            stack.add(Pair(projectName, projectUri))

            if (segments.size > 2 && segments[1] == "tree") {
                var currentPath = "gitlab://project/$projectId/tree"
                for (i in 2 until segments.size) {
                    val part = segments[i]
                    currentPath = "$currentPath/$part"
                    stack.add(Pair(part, Uri.parse(currentPath)))
                }
            }
        }
    }

    /**
     * The saved folder is reopened only if its scheme fits the provider. LOCAL accepts any scheme
     * except the five cloud ones. A mismatched or missing folder is cleared from preferences, and
     * then LOCAL shows its empty message while other providers construct a RootDirectoryLoader.
     */
    suspend fun initFromPreferences() {
        val lastDir = preferencesManager.getLastDirectory()
        val provider = mutableProvider.value

        if (lastDir != null) {
            val scheme = lastDir.scheme
            val isValid = when (provider) {
                CloudProvider.LOCAL -> scheme != "drive" && scheme != "github" && scheme != "gitlab" && scheme != "dropbox" && scheme != "onedrive"
                CloudProvider.GITHUB -> scheme == "github"
                CloudProvider.GITLAB -> scheme == "gitlab"
                CloudProvider.DROPBOX -> scheme == "dropbox"
                CloudProvider.ONEDRIVE -> scheme == "onedrive"
            }
            if (isValid) {
                navigateToDirectory(lastDir)
            } else {
                preferencesManager.saveLastDirectory(null)
                if (provider == CloudProvider.LOCAL) showEmptyState() else RootDirectoryLoader(this, provider)
            }
        } else {
            preferencesManager.saveLastDirectory(null)
            if (provider == CloudProvider.LOCAL) showEmptyState() else RootDirectoryLoader(this, provider)
        }
    }

    fun showEmptyState() {
        // One message per provider. The when is exhaustive, so a new provider must be added here.
        val message = when (mutableProvider.value) {
            CloudProvider.LOCAL -> "Tap 'Select Folder' to browse Markdown files"
            CloudProvider.GITHUB -> "Sign in to GitHub to browse your repositories"
            CloudProvider.GITLAB -> "Sign in to GitLab to browse your projects"
            CloudProvider.DROPBOX -> "Sign in to Dropbox to browse your files"
            CloudProvider.ONEDRIVE -> "Sign in to OneDrive to browse your files"
        }
        mutableUiState.value = EmptyResult(message)
    }

    /** Total size of all files below [folderUri]; 0 if the listing fails. */
    suspend fun getFolderSize(folderUri: Uri, storage: CloudProvider2): Long {
        // Adds file sizes through every nested folder with no depth limit, counting only what
        // listMarkdownFiles returns. Each recursive call catches its own exceptions, so a failing
        // subfolder adds 0 instead of losing the whole total.
        return try {
            val entries = storage.listMarkdownFiles(folderUri).getOrNull() ?: return 0L
            var total = 0L
            for (entry in entries) {
                total += if (entry.isDirectory) {
                    getFolderSize(entry.uri, storage)
                } else {
                    entry.size
                }
            }
            total
        } catch (_: Exception) {
            0L
        }
    }

    fun updateFileList() {
        val source = unfilteredFiles
        // Case-insensitive substring match on the file name only.
        val filtered = if (searchQuery.isNotEmpty()) {
            source.filter { it.name.contains(searchQuery, ignoreCase = true) }
        } else {
            source
        }

        // Listings report folder sizes from storage. Totals already computed in directorySizes
        // replace them, so size sorting uses the real sums.
        val sizeFixed = filtered.map { file ->
            if (file.isDirectory && directorySizes.containsKey(file.uri)) {
                file.copy(size = directorySizes[file.uri] ?: 0L)
            } else file
        }

        // Each order builds its own comparator chain from ExportComparator and FileSortComparator.
        // The when has one branch per SortOrder value.
        val sorted = when (sortOrder) {
            SortOrder.NAME_ASC -> sizeFixed.sortedWith(FileSortComparator(ExportComparator(16), 7))
            SortOrder.NAME_DESC -> sizeFixed.sortedWith(FileSortComparator(ExportComparator(17), 14))
            SortOrder.DATE_NEWEST -> sizeFixed.sortedWith(FileSortComparator(FileSortComparator(ExportComparator(18), 15), 8))
            SortOrder.DATE_OLDEST -> sizeFixed.sortedWith(FileSortComparator(FileSortComparator(ExportComparator(19), 9), 10))
            SortOrder.SIZE_LARGEST -> sizeFixed.sortedWith(FileSortComparator(FileSortComparator(ExportComparator(20), 16), 11))
            SortOrder.SIZE_SMALLEST -> sizeFixed.sortedWith(FileSortComparator(FileSortComparator(ExportComparator(21), 12), 13))
        }

        // Below the root, a ".." entry named after the parent folder is added
        val navStack = getNavStack()
        // ".." is appended after sorting, so it always comes last, and its Uri.EMPTY marks it as
        // not a real location. Example: a stack of Root, Notes, Drafts labels it "Notes". It is
        // hidden at the root, in the recent-files view and during a search.
        val withParent = if (navStack.size > 1 && !mutableSpecialView.value && searchQuery.isEmpty()) {
            val parentName = navStack[navStack.size - 2].first
            val parentEntry = FileInfo(Uri.EMPTY, "..", parentName, 0L, 0L, true)
            sorted + listOf(parentEntry)
        } else {
            sorted
        }

        // An empty result during a search shows a no-match message. Without a search it shows the
        // provider's empty message, unless an EmptyResult or IdleState is already shown.
        if (withParent.isEmpty() && searchQuery.isNotEmpty()) {
            mutableUiState.value = EmptyResult("No files match your search")
        } else if (withParent.isEmpty() && searchQuery.isEmpty()) {
            val current = mutableUiState.value
            if (current !is EmptyResult && current !is IdleState) {
                showEmptyState()
            }
        } else {
            mutableUiState.value = RecentState(withParent)
        }
    }

    /**
     * Chosen by the current provider, not by any URI. Listings of the open folder elsewhere use
     * getStorageForUri instead.
     */
    fun getCurrentStorage(): CloudProvider2 {
        val local = localStorage
        return when (mutableProvider.value) {
            CloudProvider.LOCAL -> local
            CloudProvider.GITHUB -> githubStorageManager ?: local
            CloudProvider.GITLAB -> gitlabStorageManager ?: local
            CloudProvider.DROPBOX -> dropboxStorageManager ?: local
            CloudProvider.ONEDRIVE -> onedriveStorageManager ?: local
        }
    }

    /**
     * Chosen by URI scheme, so delete, rename and write go to the storage that owns the URI
     * whatever provider is selected. Any other scheme, "drive" included, goes to local storage.
     */
    fun getStorageForUri(uri: Uri): CloudProvider2 {
        val local = localStorage
        return when (uri.scheme) {
            "github" -> githubStorageManager ?: local
            "gitlab" -> gitlabStorageManager ?: local
            "dropbox" -> dropboxStorageManager ?: local
            "onedrive" -> onedriveStorageManager ?: local
            else -> local
        }
    }

    /**
     * Returns the live list, so callers that clear or pop it change that provider's breadcrumbs.
     */
    fun getNavStack(): ArrayList<Pair<String, Uri>> {
        return when (mutableProvider.value) {
            CloudProvider.LOCAL -> localStack
            CloudProvider.GITHUB -> githubStack
            CloudProvider.GITLAB -> gitlabStack
            CloudProvider.DROPBOX -> dropboxStack
            CloudProvider.ONEDRIVE -> onedriveStack
        }
    }

    fun resetState() {
        // Cancelled first so an in-flight listing cannot refill the state cleared below.
        navigationJob?.cancel()
        navigationJob = null
        val empty = emptyList<FileInfo>()
        unfilteredFiles = empty
        mutableDirectory.value = null
        getNavStack().clear()
        mutableFiles.value = empty
        showEmptyState()
    }

    /**
     * Takes the navigation slot, so a later navigation cancels it and it cancels any earlier one.
     */
    fun loadPreferredFolder() {
        navigationJob?.cancel()
        navigationJob = viewModelScope.launch(block = TriggerLambda(this))
    }

    /**
     * Deletes the URI through the storage picked by its scheme.
     */
    suspend fun fetchFileInfo(uri: Uri) = getStorageForUri(uri).deleteFile(uri)

    /**
     * Renames the URI to newName through the storage picked by its scheme.
     */
    suspend fun searchStorage(uri: Uri, newName: String) = getStorageForUri(uri).renameFile(uri, newName)

    /**
     * Writes content to the URI through the storage picked by its scheme.
     */
    suspend fun writeFile(uri: Uri, content: String) = getStorageForUri(uri).writeFile(uri, content)

    fun switchProvider(provider: CloudProvider) {
        // The old listing is cleared at once. The provider change itself happens in the coroutine.
        mutableFiles.value = emptyList()
        viewModelScope.launch {
            mutableProvider.value = provider
            // The mode is stored as the enum ordinal, so reordering CloudProvider changes what
            // saved modes mean.
            storageSelector.setCurrentMode(provider.ordinal)
            refreshSession()
        }
    }

    /**
     * A signed-in cloud provider chosen (a finished sign-in, or its prompt skipped): the browser
     * switches to it and lists its top folder, as RootDirectoryLoader names the roots.
     */
    fun setProvider(provider: CloudProvider) {
        // The new provider's stack is cleared before navigating. Dropbox and OneDrive open their
        // root URI directly, and the others go through refreshSession.
        mutableFiles.value = emptyList()
        viewModelScope.launch {
            mutableProvider.value = provider
            storageSelector.setCurrentMode(provider.ordinal)
            getNavStack().clear()
            when (provider) {
                CloudProvider.DROPBOX -> navigateToDirectory(Uri.parse("dropbox://root"))
                CloudProvider.ONEDRIVE -> navigateToDirectory(Uri.parse("onedrive://root"))
                else -> refreshSession()
            }
        }
    }

    /**
     * Restores the pre-search listing when one was saved. In the recent-files view it reloads
     * through loadPreferredFolder. Elsewhere it re-renders, or reopens the folder when no listing
     * is left.
     */
    fun clearSearch() {
        searchQuery = ""
        searchJob?.cancel()
        searchJob = null
        if (mutableSpecialView.value && mutableDirectory.value == null) {
            if (filesBeforeSearch.isNotEmpty()) {
                unfilteredFiles = filesBeforeSearch
                filesBeforeSearch = emptyList()
            }
            loadPreferredFolder()
        } else {
            if (filesBeforeSearch.isNotEmpty()) {
                unfilteredFiles = filesBeforeSearch
                filesBeforeSearch = emptyList()
            }
            if (unfilteredFiles.isNotEmpty()) {
                updateFileList()
            } else {
                mutableDirectory.value?.let { navigateToDirectory(it) }
            }
        }
    }

    fun navigateToDirectory(directory: Uri) {
        val sanitized = "FileBrowserViewModel: navigateToDirectory($directory)"
            .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
            .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
            .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")

        // Any running listing or search is stopped and the search state dropped, so the new folder
        // is shown unfiltered.
        navigationJob?.cancel()
        searchJob?.cancel()
        searchJob = null
        searchQuery = ""
        filesBeforeSearch = emptyList()
        navigationJob = viewModelScope.launch {
            directoryNavigationCoroutine(directory)
        }
    }

    fun navigateUp() {
        val stack = getNavStack()
        val currentProvider = mutableProvider.value
        val sanitized = "navigateUp: provider=$currentProvider, stack size=${stack.size}, stack=${stack.map { it.first }}"
            .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
            .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
            .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")

        // At the root nothing changes and nothing is launched.
        if (stack.size <= 1) {
            val msg = "navigateUp: at root, returning false"
                .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
                .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
                .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
            return
        }

        navigationJob?.cancel()
        searchJob?.cancel()
        searchJob = null
        searchQuery = ""
        filesBeforeSearch = emptyList()
        // The stack is popped before loading and is not restored if the load is cancelled or
        // fails. A failed listing shows as an empty folder.
        stack.removeAt(stack.lastIndex)
        val parent = stack.last()

        navigationJob = viewModelScope.launch {
            val parentUri = parent.second
            mutableDirectory.value = parentUri
            // Listed through the parent URI's own storage, then stored both as the raw listing and
            // as the filter source before re-rendering.
            val files = getStorageForUri(parentUri).listMarkdownFiles(parentUri).getOrNull() ?: emptyList()
            unfilteredFiles = files
            mutableFiles.value = files
            updateFileList()
        }
    }

    fun refresh() {
        val currentProvider = mutableProvider.value
        val currentDir = mutableDirectory.value
        val specialView = mutableSpecialView.value
        val searchQ = searchQuery
        AppLogger.debug("FileBrowserViewModel: refresh() called. provider=$currentProvider dir=$currentDir specialView=$specialView searchQuery='$searchQ'")

        // Cloud caches are dropped first, so every reload below fetches fresh data.
        githubStorageManager?.clearCache()
        gitlabStorageManager?.clearCache()
        dropboxStorageManager?.clearCache()
        onedriveStorageManager?.clearCache()

        // For GitHub and GitLab only, an active query is re-run instead of reloading the folder.
        if (searchQuery.isNotEmpty()) {
            val provider = mutableProvider.value
            if (provider == CloudProvider.GITHUB || provider == CloudProvider.GITLAB) {
                search(searchQuery)
                return
            }
        }

        // The recent-files view with no folder reloads the recents list.
        if (mutableSpecialView.value && mutableDirectory.value == null) {
            navigationJob?.cancel()
            navigationJob = viewModelScope.launch {
                loadRecentFiles()
            }
            return
        }

        // Any other refresh leaves the recent-files view.
        if (mutableSpecialView.value) {
            mutableSpecialView.value = false
        }

        val dir = mutableDirectory.value
        if (dir != null) {
            val dirStr = dir.toString()
            AppLogger.debug("FileBrowserViewModel: refresh with directory=$dirStr")
            val scheme = dir.scheme
            // Same scheme rule as initFromPreferences. A folder from another provider is not
            // opened, and a RefreshStateCoroutine is launched instead.
            val isValid = when (mutableProvider.value) {
                CloudProvider.LOCAL -> scheme != "drive" && scheme != "github" && scheme != "gitlab" && scheme != "dropbox" && scheme != "onedrive"
                CloudProvider.GITHUB -> scheme == "github"
                CloudProvider.GITLAB -> scheme == "gitlab"
                CloudProvider.DROPBOX -> scheme == "dropbox"
                CloudProvider.ONEDRIVE -> scheme == "onedrive"
            }
            if (isValid) {
                AppLogger.debug("FileBrowserViewModel: navigating to $dirStr")
                navigateToDirectory(dir)
            } else {
                AppLogger.error("FileBrowserViewModel: invalid URI scheme, reloading from preferences")
                viewModelScope.launch(block = RefreshStateCoroutine(this))
            }
        } else {
            AppLogger.debug("FileBrowserViewModel: directory is null, reloading for provider ${mutableProvider.value}")
            val provider = mutableProvider.value
            if (provider != CloudProvider.LOCAL) {
                viewModelScope.launch {
                    // Checked again inside the coroutine, because the provider may have been
                    // switched before it ran.
                    if (mutableProvider.value == provider) {
                        refreshSession()
                    }
                }
            } else {
                viewModelScope.launch(block = RefreshStateCoroutine(this))
            }
        }
    }

    /**
     * Search — looks inside the current folder, repository or project, or across the whole provider
     * when at its root. An empty query restores the previous list.
     */
    fun search(query: String) {
        // The query is stored before branching, so updateFileList and refresh see it.
        searchQuery = query
        if (query.isEmpty()) {
            clearSearch()
            return
        }
        // Only the first non-empty query of a session saves the listing. Later queries keep that
        // snapshot.
        if (filesBeforeSearch.isEmpty()) {
            filesBeforeSearch = unfilteredFiles
        }
        searchJob?.cancel()
        // In the recent-files view, names are filtered in memory and storage is not queried.
        if (mutableSpecialView.value && mutableDirectory.value == null) {
            searchLocalFiles(query)
        } else when (mutableProvider.value) {
            CloudProvider.LOCAL -> {
                mutableDirectory.value?.let { dir ->
                    searchJob = viewModelScope.launch {
                        val results = mutableListOf<FileInfo>()
                        // Depth starts at 1 with a maximum of 3, so the current folder and two
                        // levels of subfolders are searched. Results are files only, and they
                        // replace unfilteredFiles before updateFileList filters and sorts them.
                        searchRecursively(dir, query, results, getStorageForUri(dir), 3, 1)
                        unfilteredFiles = results
                        updateFileList()
                    }
                }
            }
            CloudProvider.GITHUB -> {
                val stack = getNavStack()
                val currentDir = mutableDirectory.value
                val githubStackSizeMsg = "GitHub search: navStack.size=${stack.size}, currentDir=$currentDir"
                    .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
                    .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
                    .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
                // Inside a repository, when below the stack root or on a "repo" host, the open
                // folder is searched. At the top level the search covers repositories.
                if (stack.size > 1 || (currentDir != null && currentDir.host == "repo")) {
                    mutableDirectory.value?.let { dir ->
                        searchJob = viewModelScope.launch { gitHubFileSearch(dir, query) }
                    }
                } else {
                    startGlobalSearch(query, "repositories")
                }
            }
            CloudProvider.GITLAB -> {
                val stack = getNavStack()
                val currentDir = mutableDirectory.value
                val msg = "GitLab search: navStack.size=${stack.size}, currentDir=$currentDir"
                    .replace(Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), "[EMAIL]")
                    .replace(Regex("/storage/emulated/\\d+/[^/]+"), "/storage/emulated/[USER]")
                    .replace(Regex("/data/user/\\d+"), "/data/user/[USER]")
                // Same rule for GitLab, where a "project" host counts as inside a project.
                if (stack.size > 1 || (currentDir != null && currentDir.host == "project")) {
                    mutableDirectory.value?.let { dir ->
                        searchJob = viewModelScope.launch { GitLabFileSearchTask(this@FileBrowserViewModel, dir, query).run() }
                    }
                } else {
                    startGlobalSearch(query, "projects")
                }
            }
            // Dropbox and OneDrive always search the whole provider.
            CloudProvider.DROPBOX -> startGlobalSearch(query, "files")
            CloudProvider.ONEDRIVE -> startGlobalSearch(query, "files")
        }
    }

    /** Starts a provider-wide search in the given scope. */
    fun startGlobalSearch(query: String, scopeHint: String) {
        // Stored as searchJob, so the next search, clearSearch or navigation cancels it.
        searchJob = viewModelScope.launch { repoSearch(query, scopeHint) }
    }

    /** Local search — matches file names within the list shown before the search. */
    fun searchLocalFiles(query: String) {
        // Filters the saved snapshot when one exists, so each keystroke matches the full list and
        // not the previous results. Results are shown as given, without sorting or a ".." entry.
        val current = if (filesBeforeSearch.isNotEmpty()) filesBeforeSearch else unfilteredFiles
        val lowerQuery = query.lowercase()
        val results = current.filter { file ->
            file.name.lowercase().contains(lowerQuery)
        }
        unfilteredFiles = results
        if (results.isEmpty()) {
            mutableUiState.value = EmptyResult("No files match \"$query\"")
        } else {
            mutableUiState.value = RecentFiles(results)
        }
    }

    /** Recursively search directories — matches file names only (not content). */
    suspend fun searchRecursively(
        directory: Uri,
        query: String,
        results: MutableList<FileInfo>,
        storage: CloudProvider2,
        maxDepth: Int,
        depth: Int
    ) {
        // Returns at once past maxDepth. A folder whose listing fails is skipped silently, and
        // matches are added in depth-first listing order.
        if (depth > maxDepth) return
        val files = storage.listMarkdownFiles(directory).getOrNull() ?: return
        for (file in files) {
            if (file.isDirectory) {
                searchRecursively(file.uri, query, results, storage, maxDepth, depth + 1)
            } else if (file.name.contains(query, ignoreCase = true)) {
                results.add(file)
            }
        }
    }

}
