/*
 * Builds the storage back ends in onCreate: local documents plus GitHub, GitLab, Dropbox and
 * OneDrive providers, each with its own CloudCache. It passes them through ExportViewModelFactory
 * to FileBrowserViewModel, which holds directory, provider, navigation stack and list state.
 * onViewCreated wires the toolbar, chips, buttons and breadcrumbs to small callback objects that
 * take this fragment and a kind number, builds FileListAdapter, and starts eight coroutines in the
 * view lifecycle scope. The update methods and showFiles reach views only through _binding and
 * return when it is null. isAuthLoading and the view model's mutableSpecialView are switched
 * together between the recent files list and a folder.
 */
package com.drasabex.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.cloud.CloudProvider
import app.cloud.CloudProvider2
import app.cloud.AuthFlow
import app.cloud.DropboxFolderLoader
import app.cloud.DropboxHttpClient
import app.cloud.DropboxStorageProvider
import app.cloud.DropboxTokenStore
import app.cloud.OneDriveDownloader2
import app.cloud.OneDriveStorageProvider
import app.cloud.OneDriveTokenStore
import app.cloud.RetryPolicy
import app.cloud.StarController
import app.cloud.GitLabAuthManager
import app.cloud.GitLabTokenStore
import app.calendar.style.CalendarItemStyle
import app.retry.NetworkRetryHelper
import app.cloud.GitHubAuthManager
import app.cloud.GitHubClient
import app.cloud.GitHubRepository
import app.cloud.GitHubTokenStore
import app.cloud.GitLabApiClient
import app.cloud.GitLabStorageProvider
import app.cloud.RequestRateLimiter
import app.cloud.DocumentStorageProvider
import app.cloud.AssetReader
import app.cloud.CloudCache
import app.cloud.NetworkMonitor
import app.cloud.PreferencesManager
import app.cloud.ViewModeRepository
import app.cloud.StorageModeStore
import app.cloud.ThumbnailCache
import app.cloud.ThumbnailGenerator2
import app.ui.tasks.BackPressCallback
import app.ui.tasks.DialogActionListener
import app.ui.tasks.ExportViewModelFactory
import app.ui.tasks.FileBrowserCallbacks
import app.ui.tasks.FileBrowserClickListener
import app.ui.tasks.FileBrowserLoadLambda
import app.ui.tasks.FileBrowserScrollListener
import app.ui.tasks.FolderClickListener
import app.ui.tasks.FileBrowserViewCollector
import app.ui.tasks.ObserveFileBrowserJob
import app.ui.tasks.collectFileBrowserState
import app.ui.tasks.fileBrowserStartCoroutine
import app.ui.tasks.observeFileBrowserState
import app.ui.tasks.FileBrowserDialogClickListener
import app.ui.tasks.FileBrowserRunnable
import app.ui.tasks.FileBrowserViewModel
import app.ui.tasks.ViewModeLoader
import app.ui.tasks.applyTheme
import app.ui.tasks.collectViewModes
import app.ui.tasks.GitLabSignInCoroutine
import app.ui.tasks.GitHubSignInPrompt
import app.ui.tasks.OneDriveSignInCoroutine
import app.ui.tasks.dropboxSignIn
import app.ui.tasks.FileBrowserCallback
import app.ui.tasks.FileListAdapter
import app.ui.tasks.ItemClickHandler
import app.ui.tasks.RecentFiles
import app.ui.tasks.ShowcaseDrawerListener
import app.ui.tasks.ToolbarTitleListener
import app.ui.tasks.StoragePermissionRequest
import app.ui.tasks.fileOpenCoroutine
import com.drasabex.app.R
import com.drasabex.app.data.FileInfo
import com.drasabex.app.data.ViewMode
import com.drasabex.app.databinding.FileBrowserBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The home screen: the files of the current source (local storage through the storage access
 * framework, or a cloud provider), with breadcrumbs, search, sort, list/grid, recent files and a
 * menu per file.
 */
class FileBrowserFragment : Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Set together with binding in onCreateView but nulled in onDestroyView, while the lateinit
     * binding keeps the last view; the update and show methods read this one, so calls arriving
     * after the view is gone return early.
     */
    @JvmField var _binding: FileBrowserBinding? = null
    lateinit var binding: FileBrowserBinding

    lateinit var adapter: FileListAdapter

    lateinit var fileBrowserViewModel: FileBrowserViewModel
    val viewModel: FileBrowserViewModel get() = fileBrowserViewModel

    lateinit var preferencesManager: PreferencesManager
    /** The list/grid mode: read (ViewModeLoader), saved (viewModeSave) and watched (collectViewModes). */
    lateinit var viewModeManager: ViewModeRepository
    lateinit var storageSelector: StorageModeStore
    lateinit var networkMonitor: NetworkMonitor

    lateinit var localStorageManager: DocumentStorageProvider
    // The cloud providers' storage managers, set up by their sign-in screens; without one the
    // view model falls back to local storage.
    @JvmField var githubStorageManager: CloudProvider2? = null
    @JvmField var gitlabStorageManager: CloudProvider2? = null
    @JvmField var dropboxStorageManager: CloudProvider2? = null
    @JvmField var onedriveStorageManager: CloudProvider2? = null
    /** GitLab's token sign-in (the browser's token dialog, DialogActionListener kind 5). */
    val gitlabAuthManager: GitLabAuthManager by lazy { GitLabAuthManager(GitLabTokenStore(requireContext())) }
    /** GitHub's device-flow sign-in (gitHubSignIn) and the polling job it runs, cancelled with its dialog. */
    val gitHubAuthManager: GitHubAuthManager by lazy { GitHubAuthManager(GitHubTokenStore(requireContext())) }
    @JvmField var authSession: Job? = null
    /** Dropbox's and OneDrive's PKCE sign-ins (the browser's prompt, FileBrowserDialogClickListener kinds 3 and 8). */
    lateinit var dropboxAuthManager: AuthFlow
    lateinit var onedriveAuthManager: StarController

    lateinit var folderPickerLauncher: ActivityResultLauncher<Uri?>
    lateinit var filePickerLauncher: ActivityResultLauncher<Intent>
    lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>

    /**
     * Starts as LIST and is applied in onViewCreated right after the adapter exists, so the
     * RecyclerView has a layout manager as soon as the view is set up.
     */
    @JvmField var viewMode: ViewMode = ViewMode.LIST
    /** Recent files filters: a storage scheme and a kind of file, null for all. */
    @JvmField var storageFilter: String? = null
    /**
     * Besides null, filterRecent knows md, images, pdfs, html and txt; any other value lets every
     * file through.
     */
    @JvmField var typeFilter: String? = null

    /** Set while the recent files list is shown instead of a folder. */
    @JvmField var isAuthLoading = false
    @JvmField var wasOffline = false
    @JvmField var pendingUri: Uri? = null
    @JvmField var pendingOpen = false
    /**
     * Raised just before a row tap enters a folder; going up through the .. entry leaves it as it
     * is.
     */
    @JvmField var navigatingIn = false
    /**
     * Held so it can be dismissed, by showOpeningDialog before a new one opens and by
     * onDestroyView.
     */
    @JvmField var loadingDialog: AlertDialog? = null
    /** The drawer's first-run tour, listening on the activity's drawer while the view exists. */
    private var drawerTour: ShowcaseDrawerListener? = null
    /** Titles the toolbar after the provider whenever the browser is the shown destination. */
    private var toolbarTitle: ToolbarTitleListener? = null
    @JvmField var savedPosition = -1
    @JvmField var savedOffset = 0
    @JvmField var savedFolder: Uri? = null
    /** Set while scrolling down in landscape has collapsed the app bar (FileBrowserScrollListener). */
    @JvmField var appBarHidden = false

    fun isAuthLoading(): Boolean = isAuthLoading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        preferencesManager = PreferencesManager(context)
        storageSelector = StorageModeStore(preferencesManager)
        networkMonitor = NetworkMonitor(context)
        localStorageManager = DocumentStorageProvider(context)
        // GitHub and GitLab share one rate limiter and the network monitor; each has its own cache.
        val rateLimiter = RequestRateLimiter()
        githubStorageManager = GitHubRepository(context, gitHubAuthManager, GitHubClient(gitHubAuthManager, rateLimiter, networkMonitor), CloudCache(context, 50, 4), CalendarItemStyle())
        gitlabStorageManager = GitLabStorageProvider(context, gitlabAuthManager, GitLabApiClient(gitlabAuthManager, rateLimiter, networkMonitor), CloudCache(context, 50, 4), NetworkRetryHelper(24))
        // The same AuthFlow object serves the Dropbox storage provider, its DropboxHttpClient and
        // this fragment's sign-in, so all three work on one object; OneDrive's StarController is
        // shared the same way below.
        dropboxAuthManager = AuthFlow(DropboxTokenStore(context))
        dropboxStorageManager = DropboxStorageProvider(context, dropboxAuthManager, DropboxHttpClient(dropboxAuthManager, networkMonitor), CloudCache(context, 50, 4), DropboxFolderLoader)
        onedriveAuthManager = StarController(OneDriveTokenStore(context))
        onedriveStorageManager = OneDriveStorageProvider(context, onedriveAuthManager, OneDriveDownloader2(onedriveAuthManager, networkMonitor), CloudCache(context, 50, 4), RetryPolicy())
        // ViewModelProvider with this scopes the view model to the fragment, and the factory runs
        // only when none exists yet. After a configuration change, the retained view model keeps
        // the providers from the first onCreate, while the fields above hold new ones.
        fileBrowserViewModel = ViewModelProvider(
            this,
            ExportViewModelFactory(
                localStorageManager, githubStorageManager, gitlabStorageManager, dropboxStorageManager,
                onedriveStorageManager, storageSelector, preferencesManager
            )
        )[FileBrowserViewModel::class.java]
        // Launchers have to be registered while the fragment is being created, hence onCreate.
        // Each result goes to a fresh FileBrowserCallbacks of kind 4, 5 or 3, for the folder tree,
        // the single document and the permission results.
        folderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { FileBrowserCallbacks(this, 4).onActivityResult(it) }
        filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { FileBrowserCallbacks(this, 5).onActivityResult(it) }
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { FileBrowserCallbacks(this, 3).onActivityResult(it) }
        viewModeManager = ViewModeRepository(preferencesManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated detached because the fragment manager adds the returned root to container
        // itself.
        val b = FileBrowserBinding.inflate(inflater, container, false)
        _binding = b
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One kind value, 0, backs several listener interfaces below: window insets, menu items,
        // pull to refresh, the scroll-up check and the exit_recent_view result, each reached
        // through its own method.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, FileBrowserCallbacks(this, 0))
        val menuCallbacks = FileBrowserCallbacks(this, 0)
        // "Open file" (one file from the system picker); the other items go to the callbacks
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_open_file) { openFilePicker(); true } else menuCallbacks.onMenuItemClick(item)
        }
        // The NavController calls the listener at once if a destination is already set, and it
        // outlives this view, which is why onDestroyView removes the listener again.
        toolbarTitle = ToolbarTitleListener(this, binding.toolbar).also(findNavController()::addOnDestinationChangedListener)
        binding.swipeRefresh.setOnRefreshListener(FileBrowserCallbacks(this, 0))
        // Answers whether the list can still scroll up, which is when the swipe gesture must not
        // start a refresh.
        binding.swipeRefresh.setOnChildScrollUpCallback(FileBrowserCallbacks(this, 0))
        binding.chipGroupRecentStorage.setOnCheckedStateChangeListener(FileBrowserCallbacks(this, 7))
        binding.chipGroupRecentType.setOnCheckedStateChangeListener(FileBrowserCallbacks(this, 8))
        binding.fab.setOnClickListener(FileBrowserClickListener(this, 1))
        binding.selectFolderButton.setOnClickListener(FileBrowserClickListener(this, 0))
        binding.welcomeButton.setOnClickListener(FileBrowserClickListener(this, 5))
        // The banner is hidden here at once, right after the view model drops the search, instead
        // of waiting for a later state update.
        binding.searchBanner.setOnClickListener {
            fileBrowserViewModel.clearSearch()
            updateSearchBanner(null)
        }
        binding.breadcrumbView.listener = FileBrowserCallback(2, this)

        val context = requireContext()
        val thumbnailCache = ThumbnailCache(context)
        // The theme and provider are read once when the adapter is made, and onResume's applyTheme
        // updates the theme later; the one ThumbnailCache serves both the generator and the
        // adapter.
        adapter = FileListAdapter(
            ItemClickHandler(0, this),
            FileBrowserCallback(0, this),
            ThumbnailGenerator2(context, AssetReader(context, null), thumbnailCache),
            thumbnailCache,
            localStorageManager,
            preferencesManager.readUserPreferences().theme,
            fileBrowserViewModel.provider.value,
            CloudCache(context, 50, 4),
            FileBrowserCallback(1, this)
        )
        adapter.selectionEnabled = true
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(FileBrowserScrollListener(binding.recyclerView, this))
        // Must follow the adapter's creation, since applyViewMode writes adapter.viewMode and
        // would throw on an unset lateinit.
        applyViewMode(viewMode)

        // Back clears a shown search, leaves Recent, else goes up one folder; at the top it is handed on
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 1))
        // A FragmentManager keeps one listener per request key, so registering again replaces the
        // old one. With viewLifecycleOwner, a result that arrives while the view is not started
        // waits, and the listener goes away with the view.
        parentFragmentManager.setFragmentResultListener("exit_recent_view", viewLifecycleOwner, FileBrowserCallbacks(this, 0))
        parentFragmentManager.setFragmentResultListener("show_recent_view", viewLifecycleOwner, FileBrowserCallbacks(this, 1))

        // Captured once so all eight coroutines share the view lifecycle scope and are cancelled
        // when the view is destroyed.
        val owner = viewLifecycleOwner
        // While the view is started: screen state and folder (FileBrowserSetupCoroutine), recent
        // view, provider, network, file list; sign-in requests from the view model meanwhile
        owner.lifecycleScope.launch { collectFileBrowserState(this@FileBrowserFragment) }
        owner.lifecycleScope.launch { fileBrowserStartCoroutine(this@FileBrowserFragment) }
        owner.lifecycleScope.launch { observeFileBrowserState(this@FileBrowserFragment) }
        owner.lifecycleScope.launch { ObserveFileBrowserJob(this@FileBrowserFragment)() }
        owner.lifecycleScope.launch { FileBrowserViewCollector(this@FileBrowserFragment).run() }
        owner.lifecycleScope.launch(block = FileBrowserLoadLambda(this))
        owner.lifecycleScope.launch { ViewModeLoader(this@FileBrowserFragment) }
        owner.lifecycleScope.launch { collectViewModes() }

        // First visit: the file browser's tour, once the screen is laid out
        if (!context.getSharedPreferences("drasabex_showcase_prefs", 0).getBoolean("showcase_file_browser_done", false)) {
            view.post(FileBrowserRunnable(this, 0))
        }
        // The drawer's tour, the first time the drawer opens (androidx.room.e_2 kind 14)
        (activity as? MainActivity)?.binding?.let { drawerTour = ShowcaseDrawerListener(this, it.navigationView).also(it.drawerLayout::addDrawerListener) }
    }

    /** Back from elsewhere (the viewer's theme menu): the list takes the saved theme. */
    override fun onResume() {
        super.onResume()
        viewLifecycleOwner.lifecycleScope.launch { applyTheme(this@FileBrowserFragment, adapter.theme, adapter) }
    }

    override fun onDestroyView() {
        // Teardown runs before super. The non-cancelable dialog, the listener on the activity's
        // drawer and the NavController listener all outlive this view, so each is removed, and
        // _binding is nulled last so that later update calls return early.
        loadingDialog?.dismiss()
        loadingDialog = null
        drawerTour?.let { (activity as? MainActivity)?.binding?.drawerLayout?.removeDrawerListener(it) }
        drawerTour = null
        toolbarTitle?.let(findNavController()::removeOnDestinationChangedListener)
        toolbarTitle = null
        _binding = null
        super.onDestroyView()
    }

    /** A row tapped: folders are entered (".." goes up), files are opened. */
    fun onFileClicked(view: View, fileInfo: FileInfo) {
        if (fileInfo.isDirectory) {
            if (fileInfo.name == "..") {
                fileBrowserViewModel.navigateUp()
            } else {
                navigatingIn = true
                fileBrowserViewModel.navigateToDirectory(fileInfo.uri)
            }
            return
        }
        // Each file gets its own transition name: a uri u gives file_u. It is set on the tapped
        // row, and fileOpenCoroutine receives both the row and the name.
        val transitionName = "file_${fileInfo.uri}"
        ViewCompat.setTransitionName(view, transitionName)
        openFile(view, transitionName, fileInfo)
    }

    fun openFile(anchorView: View, transitionName: String, fileInfo: FileInfo) {
        // Uses the fragment's lifecycleScope, not the view's, so opening goes on if the view is
        // destroyed and stops only with the fragment.
        lifecycleScope.launch { fileOpenCoroutine(this@FileBrowserFragment, fileInfo, anchorView, transitionName) }
    }

    fun updateBreadcrumb(files: List<*>) {
        val b = _binding ?: return
        val stack = fileBrowserViewModel.getNavStack()
        // The breadcrumbs are hidden and cleared in the recent view, with an empty nav stack or
        // with no directory.
        if (isAuthLoading || stack.isEmpty() || fileBrowserViewModel.directory.value == null) {
            b.breadcrumbView.visibility = View.GONE
            b.breadcrumbView.clear()
            return
        }
        b.breadcrumbView.visibility = View.VISIBLE
        // The path is the first element of each nav stack pair, in stack order; a two-entry stack
        // gives two crumbs.
        b.breadcrumbView.path = stack.map { it.first }
        b.breadcrumbView.storage = fileBrowserViewModel.provider.value
        b.breadcrumbView.render()
    }

    fun updateSearchBanner(query: String?) {
        val b = _binding ?: return
        if (query == null) {
            b.searchBanner.visibility = View.GONE
        } else {
            // Example: the query notes shows Results for "notes" — tap to clear.
            b.searchBanner.text = "Results for \"$query\" — tap to clear"
            b.searchBanner.visibility = View.VISIBLE
        }
    }

    fun updateNetworkState(isOnline: Boolean) {
        val b = _binding ?: return
        // Offline is shown only for a cloud provider; with LOCAL the subtitle is cleared even when
        // the network is down.
        val cloud = fileBrowserViewModel.provider.value != CloudProvider.LOCAL
        if (!isOnline && cloud) {
            b.toolbar.subtitle = "Offline"
        } else {
            b.toolbar.subtitle = null
        }
    }

    /** Shows a list of files: the adapter gets them filtered (recent view) and the list is shown. */
    fun showFiles(title: String, files: List<*>) {
        val b = _binding ?: return
        // The cast is unchecked: the list is taken to hold FileInfo, and a different element would
        // fail only when it is read.
        @Suppress("UNCHECKED_CAST")
        val list = files as List<FileInfo>
        b.loadingStateView.visibility = View.GONE
        b.welcomeStateView.visibility = View.GONE
        b.recentFiltersView.visibility = if (isAuthLoading) View.VISIBLE else View.GONE
        // In the recent view, the toolbar takes the title and the list goes through the chip
        // filters; otherwise the files are shown as given. FileBrowserRunnable kind 1 goes with
        // either list as submitList's second argument.
        if (isAuthLoading) {
            b.toolbar.title = title
            adapter.submitList(filterRecent(list), FileBrowserRunnable(this, 1))
        } else {
            adapter.submitList(list, FileBrowserRunnable(this, 1))
        }
        b.recyclerView.visibility = View.VISIBLE
        b.emptyStateView.visibility = View.GONE
    }

    private fun filterRecent(files: List<FileInfo>): List<FileInfo> = files.filter { file ->
        val scheme = file.uri.scheme ?: ""
        val storageOk = when (storageFilter) {
            null -> true
            "file" -> scheme == "content" || scheme == "file"
            else -> scheme == storageFilter
        }
        // The extension is lowercased first, so an extension HTM counts the same as htm.
        val ext = file.getExtension().lowercase()
        val typeOk = when (typeFilter) {
            null -> true
            "md" -> file.isMarkdown()
            "images" -> file.isImage()
            "pdfs" -> file.isPdf()
            "html" -> ext == "html" || ext == "htm"
            "txt" -> ext == "txt"
            else -> true
        }
        storageOk && typeOk
    }

    /** Re-filters the recent files list after a chip change. */
    fun applyFilters() {
        // Does nothing unless the state is RecentFiles. The adapter gets the filtered list even
        // when the view is gone; only the empty-state views wait for _binding.
        val state = fileBrowserViewModel.uiState.value
        if (state is RecentFiles) {
            @Suppress("UNCHECKED_CAST")
            val filtered = filterRecent(state.files as List<FileInfo>)
            adapter.submitList(filtered)
            val b = _binding ?: return
            if (filtered.isEmpty()) {
                b.emptyTitleView.text = getString(R.string.no_recent_files)
                b.emptyMessageView.text = "No recent files match the filters"
                b.selectFolderButton.visibility = View.GONE
                b.emptyStateView.visibility = View.VISIBLE
                b.recyclerView.visibility = View.GONE
            } else {
                b.emptyStateView.visibility = View.GONE
                b.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /** Bottom "Recent": shows the recent files with every filter cleared. */
    fun resetFilters() {
        // Clears the filters and sets the chips back to All, and raises isAuthLoading before the
        // view model is told, so the recent flag is already set when the special view and the null
        // directory are published.
        storageFilter = null
        typeFilter = null
        _binding?.let {
            it.chipGroupRecentStorage.check(R.id.chipRecentAllStorage)
            it.chipGroupRecentType.check(R.id.chipRecentAllTypes)
        }
        isAuthLoading = true
        // The view model's Recent view: the special view with no folder (refresh, search and the
        // empty state read it); Files lists the saved folder again
        fileBrowserViewModel.mutableSpecialView.value = true
        // A null directory also hides the breadcrumbs, since updateBreadcrumb checks for it.
        fileBrowserViewModel.mutableDirectory.value = null
        fileBrowserViewModel.loadPreferredFolder()
    }

    /** Bottom "Files" (or a provider change): back from recent files to the provider's folder. */
    fun onProviderChanged() {
        // The flag and the special view are cleared before refresh, so the reloaded list is shown
        // as a folder and not through the recent filters.
        isAuthLoading = false
        fileBrowserViewModel.mutableSpecialView.value = false
        _binding?.let {
            it.recentFiltersView.visibility = View.GONE
            it.bannerView.visibility = View.GONE
        }
        fileBrowserViewModel.refresh()
    }

    fun switchProvider(provider: CloudProvider) {
        // Leaves the recent view the same way before switching. recentFiltersView is not touched
        // here; showFiles hides it once isAuthLoading is false.
        isAuthLoading = false
        fileBrowserViewModel.mutableSpecialView.value = false
        fileBrowserViewModel.switchProvider(provider)
    }

    fun applyViewMode(mode: ViewMode) {
        val b = _binding ?: return
        adapter.viewMode = mode
        b.recyclerView.layoutManager = when (mode) {
            ViewMode.LIST -> LinearLayoutManager(requireContext())
            ViewMode.GRID -> GridLayoutManager(requireContext(), 2)
        }
        // Setting the same adapter again makes the RecyclerView drop its current rows, so they are
        // bound again under the new adapter.viewMode.
        b.recyclerView.adapter = adapter
        // The icon shows the other mode: a grid icon while in LIST, a list icon while in GRID.
        // findItem gives null if the menu lacks the item.
        b.toolbar.menu.findItem(R.id.action_toggle_view_mode)?.setIcon(
            if (mode == ViewMode.LIST) R.drawable.ic_view_grid else R.drawable.ic_view_list
        )
    }

    fun applyInsets(insets: Insets) {
        val b = _binding ?: return
        // Only the top inset is applied, as the app bar's top padding; its other paddings are set
        // to zero.
        b.appBar.setPadding(0, insets.top, 0, 0)
    }

    /** Search, sort and the view toggle need a folder or the recent list on screen. */
    fun isSearchingOrRecent(): Boolean =
        isAuthLoading || fileBrowserViewModel.directory.value != null

    fun showSelectFolderHint() {
        // Both an action label and FolderClickListener kind 1 are passed, so the snackbar gets its
        // action.
        showSnackbar(getString(R.string.select_folder_hint), Snackbar.LENGTH_SHORT, getString(R.string.select_folder), FolderClickListener(this, 1))
    }

    fun showSearchDialog() {
        // A single-line field that DialogActionListener kind 4 receives along with this fragment;
        // Cancel only dismisses.
        val input = TextInputEditText(requireContext())
        input.hint = getString(R.string.search_files)
        input.setSingleLine()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.search_files)
            .setView(input)
            .setPositiveButton(R.string.search, DialogActionListener(4, input, this))
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun showSnackbar(message: String, duration: Int = Snackbar.LENGTH_SHORT, action: String? = null, callback: (() -> Unit)? = null) {
        val b = _binding ?: return
        val snackbar = Snackbar.make(b.root, message, duration)
        // The action is added only when both its label and its callback are given; either one
        // alone gives a plain snackbar.
        if (action != null && callback != null) {
            snackbar.setAction(action) { callback() }
        }
        snackbar.show()
    }

    /**
     * Not cancelable, so back and outside taps leave it open until code dismisses it.
     */
    fun createLoadingDialog(message: String): AlertDialog =
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(message)
            .setCancelable(false)
            .create()

    fun showOpeningDialog(name: String) {
        loadingDialog?.dismiss()
        // Example: the name notes.md gives Opening notes.md…; the previous dialog is dismissed
        // first, so only one stays open.
        loadingDialog = createLoadingDialog("Opening $name…").also { it.show() }
    }

    /** The system picker for one document; FileBrowserCallbacks kind 5 opens what is picked. */
    fun openFilePicker() {
        filePickerLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
    }

    fun storagePermissionRequest() {
        StoragePermissionRequest(this).request()
    }

    fun shareFile(fileInfo: FileInfo) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = if (fileInfo.isPdf()) "application/pdf" else if (fileInfo.isImage()) "image/*" else "text/markdown"
            putExtra(Intent.EXTRA_STREAM, fileInfo.uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "Share ${fileInfo.name}"))
    }

    fun showFileInfo(fileInfo: FileInfo) {
        val context = requireContext()
        // The size is formatted for the device's locale, and lastModified is read by Date as
        // milliseconds since the epoch.
        val size = Formatter.formatFileSize(context, fileInfo.size)
        val modified = DateFormat.getDateTimeInstance().format(Date(fileInfo.lastModified))
        MaterialAlertDialogBuilder(context)
            .setTitle(fileInfo.name)
            .setMessage("Size: $size\nModified: $modified\nPath: ${fileInfo.path}")
            .setPositiveButton("OK", null)
            .show()
    }

    /** Shows the provider's folder at its top (null) or the given folder. */
    fun setCurrentFolder(folder: Uri?) {
        if (folder == null) fileBrowserViewModel.resetState() else fileBrowserViewModel.navigateToDirectory(folder)
    }

    /** The sources (local storage and the cloud providers) are chosen in the drawer. */
    fun openSourceChooser() {
        (activity as? MainActivity)?.binding?.drawerLayout?.openDrawer(GravityCompat.START)
    }

    /** Asks whether to sign in to a cloud provider; "Not now" leaves it for the drawer. */
    private fun askSignIn(name: String, signIn: Int, notNow: Int) {
        // Both kinds go straight to FileBrowserDialogClickListener. The dialog stays cancellable,
        // so dismissing it runs neither.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Sign in to $name")
            .setMessage("Sign in to $name to browse your files.")
            .setPositiveButton("Sign In", FileBrowserDialogClickListener(this, signIn))
            .setNegativeButton("Not now", FileBrowserDialogClickListener(this, notNow))
            .show()
    }

    // GitHub offers its device-flow sign-in (GitHubSignInPrompt's dialog, cases 5 and 6)
    fun signInToGitHub() {
        // This and the sign-ins below run in the fragment's lifecycleScope, so they go on after
        // the view is destroyed and end with the fragment.
        lifecycleScope.launch { GitHubSignInPrompt(this@FileBrowserFragment).run() }
    }

    // GitLab signs in with a personal access token (GitLabSignInCoroutine's dialog)
    fun signInToGitLab() {
        lifecycleScope.launch { GitLabSignInCoroutine(this@FileBrowserFragment).run() }
    }

    // Dropbox and OneDrive: a signed-in provider is shown at once, else their prompt (kinds 3/4, 8/9)
    fun signInToDropbox() {
        lifecycleScope.launch { dropboxSignIn(this@FileBrowserFragment) }
    }

    fun signInToOneDrive() {
        lifecycleScope.launch { OneDriveSignInCoroutine(this@FileBrowserFragment)() }
    }
}
