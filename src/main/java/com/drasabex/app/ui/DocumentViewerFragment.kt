/*
 * Displays one document inside a WebView and drives everything around it: choosing a storage
 * provider from the URI scheme, find-in-page, bookmark highlights, PDF and image export, theme
 * switching and immersive mode. The root view and its binding are cached in the fragment, so
 * coming back through navigation reuses the same WebView and page. onViewCreated does full setup
 * once; after that it only re-subscribes the collectors and callbacks tied to the new
 * viewLifecycleOwner. Native code talks to the page by evaluating calls on window.DrasaBexBridge,
 * and the page calls back through the JavaScript interface named NativeBridge. Clicks, menu items,
 * scrolling and text changes go to small listener classes that take this fragment plus an integer
 * selector, so the fragment's public fields and methods are their shared state.
 */
package com.drasabex.app.ui

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration

import app.retry.NetworkRetryHelper
import app.cloud.AssetReader
import app.cloud.AuthFlow
import app.cloud.CloudCache
import app.cloud.CloudProvider2 as CloudProvider
import app.cloud.DocumentStorageProvider
import app.cloud.DropboxFolderLoader
import app.cloud.DropboxHttpClient
import app.cloud.DropboxStorageProvider
import app.cloud.DropboxTokenStore
import app.cloud.GitHubAuthManager
import app.cloud.GitHubClient
import app.cloud.GitHubRepository
import app.cloud.GitHubTokenStore
import app.cloud.GitLabApiClient
import app.cloud.GitLabStorageProvider
import app.cloud.GitLabTokenStore
import app.cloud.NetworkMonitor
import app.cloud.OneDriveDownloader2
import app.cloud.OneDriveStorageProvider
import app.cloud.OneDriveTokenStore
import app.cloud.PreferencesManager
import app.cloud.RequestRateLimiter
import app.cloud.RetryPolicy
import app.cloud.StarController
import app.cloud.ThemeManager
import app.cloud.WebViewBridge
import app.cloud.WebViewCommandHandler
import app.ui.tasks.ModernWebSettings
import com.drasabex.app.databinding.DocumentViewerBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import app.ui.tasks.GestureTouchListener
import app.ui.tasks.SearchTextWatcher
import app.cloud.GitLabAuthManager
import app.ui.tasks.AutoScrollSpeedDialogListener
import app.ui.tasks.LegacyWebSettings
import app.notify.ExportNotifier
import app.ui.tasks.SnackbarUtils
import com.google.android.material.bottomsheet.BottomSheetDialog as OptionsSheet
import app.calendar.style.CalendarItemStyle
import com.google.android.material.internal.ViewUtils.requestApplyInsetsWhenAttached
import app.ui.tasks.BackPressCallback
import app.ui.tasks.BookmarkSelectionRequest
import app.ui.tasks.ConsoleLogChromeClient
import app.ui.tasks.AutoScrollLoop
import app.ui.tasks.DelayedFragmentAction
import app.ui.tasks.DocumentViewerListener
import app.ui.tasks.DelayedScrollRunnable
import app.ui.tasks.DiagramDialog
import app.ui.tasks.DismissRefreshListener
import app.ui.tasks.DocumentReady as DocumentLoaded
import app.ui.tasks.DocumentViewModel
import app.ui.tasks.DocumentViewerClickListener
import app.ui.tasks.DocumentViewerClient
import app.ui.tasks.DocumentViewerDepsFactory
import app.ui.tasks.DocumentViewerFlowCollector
import app.ui.tasks.DocumentViewerLongClickListener
import app.ui.tasks.DocumentViewerRunnable
import app.ui.tasks.EditorActionHandler
import app.ui.tasks.FabScrollListener
import app.ui.tasks.ModeThemeClickListener
import app.ui.tasks.NavigationAction
import app.ui.tasks.OpenFileClickListener
import app.ui.tasks.TocAdapter
import app.ui.tasks.TocEntrySelectedLambda
import app.ui.tasks.DocumentStateCollector
import app.ui.tasks.collectWebViewMessages
import com.google.android.material.snackbar.Snackbar as MessageSnackbar

import com.google.android.material.appbar.AppBarLayout
import com.drasabex.app.R
import com.drasabex.app.data.BookmarkType
import com.drasabex.app.data.HighlightData
import com.drasabex.app.data.Theme
import com.drasabex.app.data.WebViewCommand

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * _binding is assigned only in onCreateView and is not cleared in onDestroyView. binding therefore
 * keeps pointing at the cached views after a view lifecycle ends, which onSaveInstanceState relies
 * on when it reads binding.webView.
 */
class DocumentViewerFragment : Fragment() {

    /**
     * The view model is scoped to this fragment instance, so it survives configuration changes and
     * view re-creation while the fragment stays in the back stack. DocumentViewerDepsFactory
     * receives the fragment in order to build it.
     */
    val viewModel by viewModels<DocumentViewModel>(factoryProducer = DocumentViewerDepsFactory(this))
    private var _binding: DocumentViewerBinding? = null
    /**
     * Throws NullPointerException until onCreateView has inflated the layout for the first time,
     * so no method here may run before that.
     */
    val binding get() = _binding!!

    /**
     * Anything posted through this handler runs on the UI thread, whichever thread posts it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    var pendingAction: DocumentViewerRunnable? = null

    /**
     * Takes the bar colour from the device night-mode bit in the current configuration, not from
     * the theme stored in the view model. One colour goes to the app bar, the bottom bar, the
     * selection FAB tint and the window's status and navigation bars. Runs during first setup and
     * again each time toggleImmersiveMode shows the bars.
     */
    fun applySystemBarColors() {
        // Masking isolates the night bits of uiMode. Only UI_MODE_NIGHT_YES counts as dark, so
        // NIGHT_NO and NIGHT_UNDEFINED both give the light colour.
        val isDarkTheme =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        val toolbarColor = if (isDarkTheme) {
            ContextCompat.getColor(requireContext(), R.color.toolbar_background_dark)
        } else {
            ContextCompat.getColor(requireContext(), R.color.toolbar_background_light)
        }
        binding.appBarLayout.setBackgroundColor(toolbarColor)
        binding.bottomBar.setBackgroundColor(toolbarColor)

        // Tint the selection bookmark FAB to match the bars
        binding.fabBookmarkSelection.backgroundTintList =
            ColorStateList.valueOf(toolbarColor)

        // requireActivity() throws IllegalStateException if the fragment is not attached; the
        // window itself is used through safe calls.
        val window = requireActivity().window
        window?.statusBarColor = toolbarColor
        window?.navigationBarColor = toolbarColor
    }

    /**
     * These lateinit fields are set only in the first onViewCreated pass, and reading one earlier
     * throws UninitializedPropertyAccessException. The re-created-view path does not reassign
     * them, so they keep the instances made the first time.
     */
    lateinit var contentSource: CloudProvider
    lateinit var pageLoader: AssetReader
    lateinit var tocState: CalendarItemStyle
    lateinit var bookmarkRepository: ThemeManager
    lateinit var documentStore: PreferencesManager

    /**
     * Created with TocEntrySelectedLambda(this) as its entry callback and attached to
     * tocRecyclerView during first setup.
     */
    lateinit var tocAdapter: TocAdapter

    // WebView Bridge
    lateinit var webViewBridge: WebViewCommandHandler

    /**
     * Flipped by toggleImmersiveMode. onDestroyView reads it to decide whether hidden system bars
     * must be shown again.
     */
    var barsVisible = true
    /**
     * Cancelled by closeFindBar; while it is null, that cancel does nothing.
     */
    var previewJob: Job? = null
    /**
     * Updated from the WebView's scrollY in onPause and onDestroyView, and restored from the
     * "scroll_position" saved-state key in onViewCreated.
     */
    var scrollPosition: Int = 0
    /**
     * Written to and read from the "has_auto_opened_toc" saved-state key, so it survives process
     * recreation along with scrollPosition.
     */
    var hasAutoOpenedToc = false

    var pendingFlag = false

    lateinit var notificationHelper: ExportNotifier

    // Find in page
    var findJob: Job? = null
    /**
     * showDiagramFullscreen reads this together with findJob's active state; both must be true for
     * the job to be paused and reported to DismissRefreshListener.
     */
    var hadActiveFind = false
    /**
     * Sent to the page's findInPage as a literal true or false. When false, the page lowercases
     * both the query and the text before matching.
     */
    var caseSensitive = false

    // Zoom
    var zoomLevel = 1.0f

    /**
     * Stays true for the life of this fragment instance, so later onViewCreated calls on the
     * cached view take the short re-subscription path.
     */
    var hasInitialized = false
    /**
     * Holds the inflated root so that onCreateView can hand back the same view hierarchy after
     * navigation, including the WebView and its loaded page.
     */
    var rootLayout: DrawerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates on the first call and returns the cached root on later calls.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Return cached view if we already have one (preserves WebView state across navigation)
        rootLayout?.let { cached ->
            (cached.parent as? ViewGroup)?.removeView(cached)
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException. That is why the cached root is first detached from the
            // container it was left in. Returning here also skips inflation, so _binding stays on
            // the same views.
            return cached
        }

        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = DocumentViewerBinding.inflate(inflater, container, false)
        rootLayout = binding.root

        return rootLayout!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Don't re-initialize listeners/observers if we already have them set up
        if (hasInitialized) {
            // But do start observing state because the lifecycle owner changed!
            viewLifecycleOwner.lifecycleScope.launch {
                // Each view creation gets a new viewLifecycleOwner, and the collectors launched on
                // the previous one were cancelled when its view was destroyed, so they are
                // launched again here. The WebView is shown only while the status is
                // DocumentLoaded.
                viewModel.status.collect { state ->
                    binding.webView.isVisible = state is DocumentLoaded
                }
            }
            // The back callback is bound to viewLifecycleOwner and was removed with the old view
            // lifecycle, so it has to be registered again.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 0))
            viewLifecycleOwner.lifecycleScope.launch {
                // The same collectors as in first-time setup, relaunched for the new view
                // lifecycle.
                DocumentStateCollector(this@DocumentViewerFragment).run()
            }
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.status.collect(DocumentViewerFlowCollector(this@DocumentViewerFragment, 0))
            }
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.loading.collect(DocumentViewerFlowCollector(this@DocumentViewerFragment, 2))
            }
            // onDestroyView always clears FLAG_KEEP_SCREEN_ON, so the flag is added back here when
            // the preference is on. When preferences is null or the value is false, nothing
            // changes.
            if (viewModel.preferences?.keepScreenOn == true) {
                activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // Listeners set on the WebView and other views persist with the cached hierarchy. The
            // bookmark and bridge-message collectors run in the fragment's lifecycleScope rather
            // than the view's. Running the rest of setup would therefore only duplicate them.
            return
        }
        hasInitialized = true

        // Apply transition name from arguments
        arguments?.getString("transition_name")?.let { transitionName ->
            binding.root.transitionName = transitionName
        }

        // Initialize notification helper
        notificationHelper = ExportNotifier(requireContext())

        // Apply theme-aware system bar colors
        applySystemBarColors()

        // Handle window insets for edge-to-edge display
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, DocumentViewerListener(this))
        // Insets are dispatched only to attached views. This helper requests them once
        // binding.root is attached, so DocumentViewerListener gets the first insets even if setup
        // runs before attachment.
        requestApplyInsetsWhenAttached(binding.root)

        // Must exist before bookmarkRepository, which is constructed from it further down.
        documentStore = PreferencesManager(requireContext())
        // A missing "file_uri" argument gives null, which selects the local
        // DocumentStorageProvider and skips openDocument at the end of setup.
        val fileUri = arguments?.getString("file_uri")?.let { Uri.parse(it) }

        // The URI scheme alone picks the provider. For example, "github:" builds GitHubRepository,
        // while "content", "file" or a null URI fall through to DocumentStorageProvider. The cloud
        // branches follow one chain: a token store, an auth object built from it, an API client
        // with a NetworkMonitor, then a CloudCache and a fifth collaborator, all passed into the
        // provider along with the context.
        contentSource = when (fileUri?.scheme) {
            "github" -> {
                val tokenStore = GitHubTokenStore(requireContext())
                val gitHubAuthManager = GitHubAuthManager(tokenStore)
                val rateLimiter = RequestRateLimiter()
                val networkMonitor = NetworkMonitor(requireContext())
                val apiClient = GitHubClient(gitHubAuthManager, rateLimiter, networkMonitor)
                // Each branch builds its own CloudCache with the same constructor arguments, so a
                // new cache object is made each time this first-setup path runs.
                val cache = CloudCache(requireContext(), 50, 4)
                val retryPolicy = CalendarItemStyle()
                GitHubRepository(requireContext(), gitHubAuthManager, apiClient, cache, retryPolicy)
            }
            "gitlab" -> {
                val tokenStore = GitLabTokenStore(requireContext())
                val gitLabAuthManager = GitLabAuthManager(tokenStore)
                val rateLimiter = RequestRateLimiter()
                val networkMonitor = NetworkMonitor(requireContext())
                val apiClient = GitLabApiClient(gitLabAuthManager, rateLimiter, networkMonitor)
                val cache = CloudCache(requireContext(), 50, 4)
                val fileMapper = NetworkRetryHelper(24)
                GitLabStorageProvider(requireContext(), gitLabAuthManager, apiClient, cache, fileMapper)
            }
            "dropbox" -> {
                val tokenStore = DropboxTokenStore(requireContext())
                val dropboxAuth = AuthFlow(tokenStore)
                // val dropboxApi = DropboxApi.create() (no DropboxApi stands anywhere; the client is DropboxHttpClient below)
                // These two collections are built but never passed on in this branch.
                val dropboxFileService = ArrayList<Any>()
                val dropboxCoroutineLauncher = ConcurrentHashMap<Any, Any>()
                val networkMonitor = NetworkMonitor(requireContext())
                val dropboxHttpClient = DropboxHttpClient(dropboxAuth, networkMonitor)
                val cache = CloudCache(requireContext(), 50, 4)
                // DropboxFolderLoader is used without parentheses, so it is a Kotlin object or
                // companion reference, not a new instance.
                val dropboxFolderLoader = DropboxFolderLoader
                DropboxStorageProvider(requireContext(), dropboxAuth, dropboxHttpClient, cache, dropboxFolderLoader)
            }
            "onedrive" -> {
                val tokenStore = OneDriveTokenStore(requireContext())
                val accessTokenProvider = StarController(tokenStore)
                val networkMonitor = NetworkMonitor(requireContext())
                val oneDriveClient = OneDriveDownloader2(accessTokenProvider, networkMonitor)
                val cache = CloudCache(requireContext(), 50, 4)
                val retryPolicy = RetryPolicy()
                OneDriveStorageProvider(requireContext(), accessTokenProvider, oneDriveClient, cache, retryPolicy)
            }
            else -> DocumentStorageProvider(requireContext())
        }

        // pageLoader depends on bookmarkRepository, which depends on documentStore, so these
        // assignments must stay in this order.
        bookmarkRepository = ThemeManager(requireContext(), documentStore)
        pageLoader = AssetReader(requireContext(), bookmarkRepository)
        tocState = CalendarItemStyle()

        // Setup WebView gesture and long-click handling
        val gestureDetector = GestureDetectorCompat(
            requireContext(),
            AutoScrollSpeedDialogListener(this, 1)
        )

        // Touch events reach the gesture detector through GestureTouchListener, and
        // AutoScrollSpeedDialogListener receives the recognised gestures.
        binding.webView.setOnTouchListener(GestureTouchListener(gestureDetector, 1))

        // Long clicks on the WebView go to DocumentViewerLongClickListener, which receives both
        // the fragment and the WebView.
        binding.webView.setOnLongClickListener(DocumentViewerLongClickListener(this, binding.webView))

        // Configure WebSettings
        binding.webView.settings.apply {
            // The `DrasaBexBridge` script and every `evaluateJavascript` call below depend on
            // JavaScript being enabled.
            javaScriptEnabled = true
            // DOM storage gives page scripts access to localStorage and sessionStorage.
            domStorageEnabled = true
            // Together with useWideViewPort, the page is laid out at its viewport width and first
            // shown zoomed out to fit the screen.
            loadWithOverviewMode = true
            useWideViewPort = true
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            // Cached resources are used whenever present, even expired ones, and the network is
            // contacted only on a cache miss.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            // In compatibility mode the WebView decides, per resource type, whether insecure
            // content may load into a secure page.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // API 33 and above goes through ModernWebSettings; older releases go through
            // LegacyWebSettings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ModernWebSettings.configure(this)
            } else {
                LegacyWebSettings.configure(this)
            }
        }
        val isDark = (binding.webView.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        // The WebView background is painted beneath any page content: the dark colour literal when
        // the night bit is set, white otherwise. The area outside the page therefore follows the
        // device mode.
        binding.webView.setBackgroundColor(if (isDark) "#0d1117".toColorInt() else Color.WHITE)

        // Setup text selection bookmark support
        binding.webView.onBookmarkHighlightListener = BookmarkSelectionRequest(this)

        // Selection start and selection end reuse NavigationAction with selectors 1 and 2.
        binding.webView.onTextSelectionStarted = NavigationAction(this, 1)
        binding.webView.onTextSelectionEnded = NavigationAction(this, 2)

        binding.webView.webChromeClient = ConsoleLogChromeClient(0)

        // WebView client
        binding.webView.webViewClient = DocumentViewerClient(this)

        binding.webView.apply {
            webChromeClient = ConsoleLogChromeClient(1)
        }

        // The handler keeps a reference to the WebView so that its send calls can evaluate script
        // on it.
        webViewBridge = WebViewCommandHandler()
        webViewBridge.webView = binding.webView
        // The JavaScript global is named "NativeBridge", matching calls in BRIDGE_SCRIPT such as
        // NativeBridge.onFindResult. An object added with addJavascriptInterface becomes visible
        // to page script only after the next page load.
        binding.webView.addJavascriptInterface(WebViewBridge(webViewBridge), "NativeBridge")
        // The page's calls (render done, links, images, find results, bookmarks, scroll) are
        // handled for as long as the fragment lives, across view re-creation like the bookmarks.
        lifecycleScope.launch { collectWebViewMessages(this@DocumentViewerFragment) }

        // Runs at setup time against whatever page is loaded at that moment. Native code always
        // checks `window.DrasaBexBridge` before calling it, so a page loaded later without this
        // object turns those calls into no-ops.
        webViewBridge.webView?.evaluateJavascript(BRIDGE_SCRIPT, null)

        // Launched on the fragment's lifecycleScope, so it keeps running while the fragment lives
        // and is not relaunched on view re-creation. Each emission of the bookmark list resends
        // all highlight bookmarks; the page skips ids it has already marked, so repeats do not
        // nest marks.
        lifecycleScope.launch {
            viewModel.bookmarks.collect {
                applyBookmarkHighlights()
            }
        }

        // Toolbar navigation
        binding.toolbar.setNavigationOnClickListener(DocumentViewerClickListener(this, 11))

        // Handle back press
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressCallback(this, 0))

        // Setup TOC RecyclerView
        tocAdapter = TocAdapter(TocEntrySelectedLambda(this))
        // The divider decoration is added only during first setup. The cached RecyclerView keeps
        // it, and adding it again would draw a second divider.
        binding.tocRecyclerView.adapter = tocAdapter
        binding.tocRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

        viewLifecycleOwner.lifecycleScope.launch {
            // The headings go to the drawer's list with its "N sections" subtitle.
            DocumentStateCollector(this@DocumentViewerFragment).run()
        }

        // Bottom bar and FAB click listeners
        binding.bottomSearch.setOnClickListener(DocumentViewerClickListener(this, 0))
        // The bottom-bar buttons, the find buttons and the two FABs share
        // DocumentViewerClickListener and differ only in the integer argument. A new button needs
        // a value not already used here; 0 to 8 and 11 to 13 are taken.
        binding.bottomBookmark.setOnClickListener(DocumentViewerClickListener(this, 1))
        binding.bottomShare.setOnClickListener(DocumentViewerClickListener(this, 2))
        binding.bottomStar.setOnClickListener(DocumentViewerClickListener(this, 3))
        binding.bottomToc.setOnClickListener(DocumentViewerClickListener(this, 4))
        binding.fabScrollTop.setOnClickListener(DocumentViewerClickListener(this, 12))
        binding.fabBookmarkSelection.setOnClickListener(DocumentViewerClickListener(this, 13))
        // Scroll changes go to FabScrollListener, which receives a DelayedScrollRunnable built for
        // this fragment.
        binding.webView.setOnScrollChangeListener(FabScrollListener(this, DelayedScrollRunnable(this, 1)))

        // Setup toolbar menu
        binding.toolbar.apply {
            // The menu must be inflated before any findItem call. updateThemeMenuItem and the safe
            // calls below tolerate an item that is missing from the menu.
            inflateMenu(R.menu.menu_document_viewer)
            updateThemeMenuItem(menu.findItem(R.id.action_theme))

            // Update code wrapping checkbox
            menu.findItem(R.id.action_wrap_code)?.isChecked = viewModel.preferences?.codeLineWrapping ?: false

            // Update line numbers checkbox
            menu.findItem(R.id.action_line_numbers)?.isChecked = viewModel.preferences?.showLineNumbers ?: false

            // Update keep screen on checkbox
            menu.findItem(R.id.action_keep_screen_on)?.isChecked = viewModel.preferences?.keepScreenOn ?: false

            // The same DocumentViewerListener class that serves as the window insets listener
            // receives menu item clicks here.
            setOnMenuItemClickListener(DocumentViewerListener(this@DocumentViewerFragment))
        }

        // Find bar buttons
        binding.findClose.alpha = 1f
        binding.findClose.setOnClickListener(DocumentViewerClickListener(this, 5))
        binding.findCaseSensitive.setOnClickListener(DocumentViewerClickListener(this, 6))
        // SearchTextWatcher reacts to each text change, including the reset to empty done by
        // closeFindBar's setText.
        binding.findEditText.addTextChangedListener(SearchTextWatcher(this, 1))
        // EditorActionHandler handles the keyboard's action key for the find field.
        binding.findEditText.setOnEditorActionListener(EditorActionHandler(this, 0))
        binding.findNext.setOnClickListener(DocumentViewerClickListener(this, 7))
        binding.findPrev.setOnClickListener(DocumentViewerClickListener(this, 8))
        // Prev and next start disabled until a match count above zero is reported.
        updateFindNavButtons(0)

        // Observe view model state
        viewLifecycleOwner.lifecycleScope.launch {
            // Shares DocumentViewerFlowCollector with the loading collector below; the two are
            // told apart by selector 0 versus 2.
            viewModel.status.collect(DocumentViewerFlowCollector(this@DocumentViewerFragment, 0))
        }
        // The star button shows whether the open document is starred (the loader's `loading` flag).
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loading.collect(DocumentViewerFlowCollector(this@DocumentViewerFragment, 2))
        }

        // Apply keep screen on from preferences
        val keepScreenOn = viewModel.preferences?.keepScreenOn ?: false
        // A null preferences object counts as off, so the flag is cleared rather than left over
        // from an earlier screen.
        activity?.window?.let { window ->
            if (keepScreenOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        // Load document from arguments
        fileUri?.let { uri ->
            viewModel.openDocument(uri, false)
        }

        // Restore scroll position
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so a bundle without it restores the top of
            // the page.
            scrollPosition = savedInstanceState.getInt("scroll_position")
        }

        // Restore auto-open TOC state
        if (savedInstanceState != null) {
            hasAutoOpenedToc = savedInstanceState.getBoolean("has_auto_opened_toc", false)
        }
    }

    /**
     * Only bookmarks of type HIGHLIGHT are sent. With none, no command goes out and marks already
     * in the page stay as they are.
     */
    fun applyBookmarkHighlights() {
        val highlights = viewModel.bookmarks.value.filter { it.type == BookmarkType.HIGHLIGHT }
        if (highlights.isNotEmpty()) {
            // The default colour depends on the device night bit, not on the stored theme.
            val defaultColor =
                if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
                ) "#40FFEB3B" else "#66FFD54F"
            // A stored colour such as "#FF0000" is sent unchanged. "theme_primary", any value
            // starting with "rgba" and the two listed literals are replaced by defaultColor. A
            // null selectedText becomes an empty string.
            val highlightData = highlights.map { entry ->
                // Theme-relative, rgba and legacy default colours are replaced by the current default
                val color = if (entry.color != "theme_primary" &&
                    !entry.color.startsWith("rgba") &&
                    entry.color != "#4DFFEB3B" &&
                    entry.color != "#336200EE"
                ) entry.color else defaultColor
                HighlightData(
                    entry.id,
                    entry.selectedText ?: "",
                    entry.textPrefix,
                    entry.textSuffix,
                    color
                )
            }
            // The page's applyHighlights skips any bookmark id that already has a mark. A changed
            // colour for a bookmark that is already highlighted therefore does not reach its
            // existing mark.
            webViewBridge.send(WebViewCommand.ApplyHighlights(highlightData))
        }
    }

    /**
     * Only a DocumentLoaded status can be exported. Anything else shows a short snackbar and
     * returns before any notification is posted.
     */
    fun exportPdf(theme: Theme) {
        val doc = viewModel.status.value
        if (doc !is DocumentLoaded) {
            showSnackbar(-1, "No document to export")
            return
        }
        showSnackbar(-1, "Preparing PDF...")
        // The progress notification is shown before the export starts. The loaded document and
        // this fragment are captured into the DelayedFragmentAction handed to exportPdf.
        notificationHelper.showExportProgress(doc.title, "PDF")
        viewModel.exportPdf(theme, DelayedFragmentAction(0, this, doc))
    }

    /**
     * Records exported document titles in a private preferences file, usually stripping one
     * extension. For example, "notes.mdx" does not end with ".md", so it passes the first call and
     * then loses ".mdx" to become "notes"; "a.md.markdown" loses only ".markdown" and becomes
     * "a.md".
     */
    fun recordExportedTitle(title: String) {
        val prefs = requireContext().getSharedPreferences("drasabex_pdf_exports", Context.MODE_PRIVATE)
        // The set returned by SharedPreferences must not be modified, so it is copied into a new
        // mutable set before adding. A missing key yields an empty set.
        val titles = prefs.getStringSet("exported_titles", mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        val baseTitle = title
            .removeSuffix(".md")
            .removeSuffix(".mdx")
            .removeSuffix(".markdown")
        // Store both the base title and the "drasabex - <base>" variant
        titles.add(baseTitle.lowercase())
        // Both entries are lowercase, so a later lookup must lowercase its key too. For example,
        // "Guide.md" stores "guide" and "drasabex - guide".
        titles.add("drasabex - $baseTitle".lowercase())
        // Because titles is a set, exporting the same title again leaves it unchanged. apply()
        // writes asynchronously, so the call returns before the file is updated.
        prefs.edit().putStringSet("exported_titles", titles).apply()
    }

    /**
     * Inflates the success layout, fills in the message, and makes the dismiss button close the
     * dialog.
     */
    fun showExportSuccessDialog(message: String, fileUri: Uri, mimeType: String) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_export_success, null)
        dialogView.findViewById<TextView>(R.id.tvExportMessage).text = message
        val dialog = DialogBuilder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialogView.findViewById<View>(R.id.btnExportDismiss)
            .setOnClickListener { dialog.dismiss() }
        // OpenFileClickListener receives the dialog itself alongside the exported file's URI and
        // MIME type.
        dialogView.findViewById<View>(R.id.btnExportOpen)
            .setOnClickListener(OpenFileClickListener(dialog, this, fileUri, mimeType))

        dialog.show()
    }

    /**
     * Builds one tappable row for an options bottom sheet in code, converting dp to pixels with
     * density. With density 2.75, iconSize is 66 px, vertical padding 38 px after truncating 38.5,
     * and the icon's end margin 44 px.
     */
    fun addSheetOption(
        container: LinearLayout,
        density: Float,
        sheet: OptionsSheet,
        isDark: Boolean,
        iconRes: Int,
        label: String,
        action: () -> Unit
    ) {
        val row = LinearLayout(requireContext())
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val iconSize = (24 * density).toInt()
        val verticalPadding = (14 * density).toInt()
        // The icon size doubles as the horizontal padding, so both ends of the row sit 24 dp in.
        row.setPadding(iconSize, verticalPadding, iconSize, verticalPadding)
        row.isClickable = true
        row.isFocusable = true
        val outValue = TypedValue()
        // selectableItemBackground resolves to the theme's touch-feedback drawable. Passing true
        // resolves the reference, which fills outValue.resourceId for setBackgroundResource.
        row.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        row.setBackgroundResource(outValue.resourceId)
        // The sheet is dismissed before the action runs, so whatever the action opens appears
        // after the sheet has started closing.
        row.setOnClickListener {
            sheet.dismiss()
            action()
        }

        val icon = ImageView(requireContext())
        val iconParams = LinearLayout.LayoutParams(iconSize, iconSize)
        iconParams.marginEnd = (16 * density).toInt()
        icon.layoutParams = iconParams
        icon.setImageResource(iconRes)
        // Only dark mode tints the icon white; in light mode it keeps its drawable's own colours.
        if (isDark) {
            icon.setColorFilter(Color.WHITE)
        }
        row.addView(icon)

        val text = TextView(requireContext())
        text.text = label
        // A textSize set without a unit is in scaled pixels (sp).
        text.textSize = 16f
        row.addView(text)

        container.addView(row)
    }

    /**
     * The callback is star-projected, so this method cannot invoke it and only passes it to
     * ModeThemeClickListener. The light and dark buttons use selectors 2 and 3.
     */
    fun showThemeChooser(onSelected: Function1<*, Unit>) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_theme_chooser, null)
        val dialog = DialogBuilder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialogView.findViewById<View>(R.id.btnThemeLight)
            .setOnClickListener(ModeThemeClickListener(dialog, onSelected, 2))
        dialogView.findViewById<View>(R.id.btnThemeDark)
            .setOnClickListener(ModeThemeClickListener(dialog, onSelected, 3))

        dialog.show()
    }

    /**
     * The same dialog pattern as the theme chooser, with selectors 0 and 1 for the full-document
     * and visible-area buttons.
     */
    fun showCaptureModeDialog(onSelected: Function1<*, Unit>) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_capture_mode, null)
        val dialog = DialogBuilder(requireContext())
            .setView(dialogView)
            .setCancelable(true)
            .create()

        dialogView.findViewById<View>(R.id.btnCaptureFullDoc)
            .setOnClickListener(ModeThemeClickListener(dialog, onSelected, 0))
        dialogView.findViewById<View>(R.id.btnCaptureVisible)
            .setOnClickListener(ModeThemeClickListener(dialog, onSelected, 1))

        dialog.show()
    }

    /** The image export's capture: the whole page measured and drawn (e_2 kind 11) or the visible part; saved in Downloads/DrasaBex/Images. */
    fun captureWebViewToImage(isFullDocument: Boolean, onSaved: (Uri?) -> Unit) {
        // When isFullDocument is false, this goes straight to captureWebView(false, ...). The
        // other branch builds a helper from the WebView, the callback and the fragment, and runs
        // it at once on the calling thread.
        if (isFullDocument) androidx.room.e_2(binding.webView, onSaved, this, 11).run() else captureWebView(false, onSaved)
    }

    /**
     * Reports its result only through onCaptured: null for a zero-size view or any exception;
     * otherwise the callback is handed to saveImage together with the PNG bytes.
     */
    fun captureWebView(isFullDocument: Boolean, onCaptured: Function1<Uri?, Unit>) {
        val webView = binding.webView

        if (!isFullDocument) {
            // Capture visible screen
            val width = webView.width
            // Width or height is 0 before the first layout or while the view is gone, which is why
            // the size is checked before allocating.
            val height = webView.height

            if (width > 0 && height > 0) {
                try {
                    // ARGB_8888 takes four bytes per pixel, so a 1080 × 2200 view needs about 9.5
                    // MB for this bitmap.
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)

                    // Translate canvas based on current scroll position
                    canvas.translate(0f, -webView.scrollY.toFloat())

                    webView.draw(canvas)

                    // Save in ViewModel scope
                    val baos = java.io.ByteArrayOutputStream()
                    // PNG is lossless, so compress ignores the quality argument of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                    // Only the byte array is passed on, so the bitmap can be recycled right after
                    // this call.
                    viewModel.saveImage(baos.toByteArray(), onCaptured)

                    bitmap.recycle()
                } catch (e: Exception) {
                    // Any exception from allocating, drawing, compressing or saveImage ends here
                    // with a null result.
                    onCaptured.invoke(null)
                }
            } else {
                onCaptured.invoke(null)
            }
        } else {
            // Capture full document
            webView.evaluateJavascript("window.scrollTo(0, 0)", null)

            // evaluateJavascript returns before the page has scrolled. The capture therefore waits
            // 300 ms and then records the visible area at the top through the non-full branch.
            webView.postDelayed({
                try {
                    captureWebView(false, onCaptured)
                } catch (e: Exception) {
                    onCaptured.invoke(null)
                }
            }, 300L)
        }
    }

    /**
     * The active-job check keeps a second loop from starting while one is running. The job belongs
     * to the view lifecycle, so destroying the view cancels it.
     */
    fun launchFindJob() {
        if (findJob?.isActive == true) return
        findJob = viewLifecycleOwner.lifecycleScope.launch {
            // Scrolls about every 16 ms, roughly one step per 60 Hz frame, by the chosen speed
            // (zoomLevel) in px. The loop ends when the job is cancelled or the view lifecycle ends.
            AutoScrollLoop(this@DocumentViewerFragment)(this)
        }
    }

    /**
     * Errors anywhere in preparing or showing the dialog are logged and reported in a long
     * snackbar instead of propagating.
     */
    fun showDiagramFullscreen(svg: String) {
        try {
            // Pause the running job while the diagram is shown; the dismiss listener gets told whether to resume
            val wasFinding = hadActiveFind && findJob?.isActive == true
            if (wasFinding) {
                findJob?.cancel(null)
                // Setting findJob to null as well lets launchFindJob's active check allow a later
                // restart.
                findJob = null
            }

            val theme = viewModel.currentTheme()
            // LIGHT and DARK are fixed choices, while SYSTEM follows the device night bit, so the
            // dialog always gets a concrete boolean.
            val targetTheme = when (theme) {
                Theme.LIGHT -> false
                Theme.DARK -> true
                Theme.SYSTEM -> (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            }

            val dialog = DiagramDialog(requireContext(), svg, targetTheme)
            // DismissRefreshListener receives wasFinding, so only a job that was actually running
            // when the dialog opened is reported to it.
            dialog.setOnDismissListener(DismissRefreshListener(this, wasFinding))
            dialog.show()
        } catch (e: Exception) {
            Log.e("DocumentViewer", "Error in showDiagramFullscreen", e)
            showSnackbar(0, "Error opening fullscreen: " + e.message)
        }
    }

    /**
     * Switches between normal and immersive display in one step. Showing restores the bars, their
     * colours and the app-bar scrolling behaviour. Hiding removes them, lets bars swiped in appear
     * only transiently, and closes the find bar.
     */
    fun toggleImmersiveMode() {
        // Flipping `barsVisible` to false hides the bars.
        barsVisible = !barsVisible
        requireActivity().window?.let { window ->
            val windowInsetsController = WindowInsetsControllerCompat(window, binding.root)
            if (barsVisible) {
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
                binding.appBarLayout.visibility = View.VISIBLE
                binding.bottomBar.visibility = View.VISIBLE
                // Reapply theme-aware colors when showing
                applySystemBarColors()
                val params = binding.contentContainer.layoutParams as CoordinatorLayout.LayoutParams
                // Restoring ScrollingViewBehavior makes the coordinator lay the content out below
                // the app bar again. Reassigning layoutParams requests a new layout, so the change
                // takes effect.
                params.behavior = AppBarLayout.ScrollingViewBehavior()
                binding.contentContainer.layoutParams = params
            } else {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                // Swiping from an edge shows the bars temporarily without changing barsVisible.
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                binding.appBarLayout.visibility = View.GONE
                binding.bottomBar.visibility = View.GONE
                // Hiding the bars also closes the find bar, which clears its query and the page's
                // find marks.
                closeFindBar()
                val params = binding.contentContainer.layoutParams as CoordinatorLayout.LayoutParams
                // With no behaviour, the content is no longer offset by the app bar and can use
                // the space the hidden bars leave.
                params.behavior = null
                binding.contentContainer.layoutParams = params
            }
        }
        // Asks for insets again so the insets listener sees the new system-bar state.
        requestApplyInsetsWhenAttached(binding.root)
    }

    /**
     * The item offers the opposite of the current appearance. With SYSTEM selected on a device in
     * night mode, isDark is true and the item reads "Light Mode" with the light-mode icon. A null
     * item is ignored.
     */
    fun updateThemeMenuItem(item: MenuItem?) {
        item ?: return
        val theme = viewModel.currentTheme()
        // Check if system is dark — when set to SYSTEM, treat as dark if device is dark
        val isDark = when (theme) {
            Theme.DARK -> true
            Theme.LIGHT -> false
            Theme.SYSTEM -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        }
        if (isDark) {
            item.setIcon(R.drawable.ic_light_mode)
            item.title = "Light Mode"
        } else {
            item.setIcon(R.drawable.ic_theme)
            item.title = "Dark Mode"
        }
    }

    /**
     * Opens a media file in the internal media viewer.
     */
    fun openMediaViewer(fileUri: Uri, fileName: String) {
        try {
            val args = Bundle().apply {
                putString("file_uri", fileUri.toString())
                putString("file_name", fileName)
            }
            // Safe navigation - check current destination before navigating
            val currentDestination = findNavController().currentDestination
            // navigate throws IllegalArgumentException when the current destination has no such
            // action, for example after an earlier tap has already left this screen. The id check
            // turns that case into a no-op.
            if (currentDestination?.id == R.id.documentViewerFragment) {
                findNavController().navigate(
                    R.id.action_documentViewer_to_mediaViewer,
                    args
                )
            }
        } catch (e: Exception) {
            // Other navigation failures are logged and reported in a short snackbar.
            Log.e("DocumentViewer", "Navigation to MediaViewer failed", e)
            showSnackbar(-1, "Failed to open image viewer")
        }
    }

    // ========== Find in Page ==========

    fun findInPage(query: String) {
        // An empty query clears the page's find marks, blanks the count and disables prev and
        // next, without calling the page's search.
        if (query.isEmpty()) {
            // Clear highlights on WebView
            binding.webView.evaluateJavascript(
                "if(window.DrasaBexBridge)window.DrasaBexBridge.clearFindHighlights();", null
            )
            binding.findMatchCount.text = ""
            updateFindNavButtons(0)
            return
        }
        // Delegate search to WebView JavaScript
        val escaped = query.replace("\\", "\\\\").replace("'", "\\'")
        // The match count and the active index come back asynchronously through
        // NativeBridge.onFindResult, not from this call. The page removes earlier marks before
        // adding new ones.
        val js = "if(window.DrasaBexBridge)window.DrasaBexBridge.findInPage('$escaped',${if (caseSensitive) "true" else "false"});"
        binding.webView.evaluateJavascript(js, null)
    }

    /**
     * A count of 0 or below disables both arrows, and an alpha of 77 out of 255 dims them to about
     * 30 percent.
     */
    fun updateFindNavButtons(count: Int) {
        val hasMatches = count > 0
        binding.findPrev.isEnabled = hasMatches
        binding.findNext.isEnabled = hasMatches
        binding.findPrev.imageAlpha = if (hasMatches) 255 else 77
        binding.findNext.imageAlpha = if (hasMatches) 255 else 77
    }

    /**
     * Hides the bar and resets its state. setText("") also triggers the attached SearchTextWatcher
     * with empty text.
     */
    fun closeFindBar() {
        binding.findBar.isVisible = false
        binding.findEditText.setText("")
        binding.findMatchCount.text = ""
        previewJob?.cancel(null)
        // Clear WebView highlights
        binding.webView.evaluateJavascript(
            "if(window.DrasaBexBridge)window.DrasaBexBridge.clearFindHighlights();", null
        )
        // The find field stays attached while the bar is gone, so its window token is still valid
        // for hiding the keyboard.
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.findEditText.windowToken, 0)
    }

    /**
     * duration takes the Snackbar constants as raw integers: -1 is LENGTH_SHORT, 0 is LENGTH_LONG
     * and -2 is LENGTH_INDEFINITE. SnackbarUtils supplies the parent view from the activity and
     * root, then styles the bar before it is shown.
     */
    fun showSnackbar(duration: Int, message: String) {
        val snackbar = MessageSnackbar.make(
            SnackbarUtils.findParent(activity, binding.root),
            message,
            duration
        )
        SnackbarUtils.applyStyle(snackbar, activity)
        snackbar.show()
    }

    /**
     * Reads binding.webView directly. Because _binding is not cleared, this also works when state
     * is saved while the fragment sits on the back stack without an active view.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("scroll_position", binding.webView.scrollY)
        outState.putBoolean("has_auto_opened_toc", hasAutoOpenedToc)
    }

    /**
     * Records the final scroll offset and starts saving the reading position before teardown. The
     * save runs in a separate IO-dispatched scope, so it is not cancelled together with the view
     * lifecycle.
     */
    override fun onDestroyView() {
        // Save scroll position before view is destroyed
        scrollPosition = binding.webView.scrollY

        viewModel.currentUri?.let { uri ->
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.saveReadingPosition(uri)
            }
        }

        // Clear keep screen on when leaving the fragment
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Hidden system bars are shown again before leaving.
        if (!barsVisible) {
            // barsVisible itself stays false, so the next toggleImmersiveMode call flips it to
            // true and shows the bars.
            requireActivity().window?.let {
                WindowInsetsControllerCompat(
                    it,
                    binding.root
                ).show(WindowInsetsCompat.Type.systemBars())
            }
        }
        // super is called last, so the cleanup above runs while the view is still present.
        super.onDestroyView()
    }

    /**
     * Runs on every pause, including the one before onDestroyView, so the reading position is
     * saved on both paths. Each call launches its own IO coroutine.
     */
    override fun onPause() {
        super.onPause()
        // Save scroll position when fragment goes to background
        scrollPosition = binding.webView.scrollY

        viewModel.currentUri?.let { uri ->
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.saveReadingPosition(uri)
            }
        }
    }

    /**
     * BRIDGE_SCRIPT is a raw string, so ${'$'} puts a literal $ into the heading regex /^H[1-6]$/
     * without starting a Kotlin template, and trimIndent strips the shared indentation. The script
     * defines window.DrasaBexBridge with scrolling, theme, highlight, find and click/scroll
     * listener functions. Anchor and highlight scrolls stop 120 px above the target. Scroll
     * reports are fractions clamped to 0..1 and debounced by 150 ms. findInPage wraps each match
     * in a mark carrying data-find-idx, and navigateFindMatch wraps around, so "next" on the last
     * of 5 matches returns to index 0.
     */
    companion object {
        /** Read (and unused) by the Java listeners of the viewer as the fragment's static field. */
        const val INITIAL_INT = 0

        /**
         * The page's `window.DrasaBexBridge`, the functions the native commands call: evaluated at
         * setup and carried by every page that [app.cloud.HtmlDocumentBuilder] builds.
         */
        @JvmField
        val BRIDGE_SCRIPT = """
                (function() {
                    window.DrasaBexBridge = {
                        scrollToAnchor: function(anchorId) {
                            const element = document.getElementById(anchorId);
                            if (element) {
                                const y = element.getBoundingClientRect().top + window.pageYOffset - 120;
                                window.scrollTo({ top: Math.max(0, y), behavior: 'smooth' });
                            }
                        },
                    
                        applyTheme: function(css) {
                            let styleElement = document.getElementById('theme-style');
                            if (!styleElement) {
                                styleElement = document.createElement('style');
                                styleElement.id = 'theme-style';
                                document.head.appendChild(styleElement);
                            }
                            styleElement.textContent = css;
                        },
                    
                        getScrollPosition: function() {
                            const position = window.pageYOffset || document.documentElement.scrollTop;
                            NativeBridge.onScrollPosition(position);
                        },
                    
                        setScrollPosition: function(position) {
                            window.scrollTo(0, position);
                        },
                    
                        getSelectionForBookmark: function() {
                            var sel = window.getSelection();
                            if (!sel || sel.isCollapsed) return null;
                        
                            var selectedText = sel.toString().trim();
                            if (!selectedText) return null;
                        
                            if (selectedText.length > 500) {
                                selectedText = selectedText.substring(0, 500) + "...";
                            }
                        
                            var range = sel.getRangeAt(0);
                        
                            var preRange = document.createRange();
                            preRange.setStart(document.body, 0);
                            preRange.setEnd(range.startContainer, range.startOffset);
                            var prefix = preRange.toString().slice(-30);
                        
                            var postRange = document.createRange();
                            postRange.setStart(range.endContainer, range.endOffset);
                            postRange.setEnd(document.body, document.body.childNodes.length);
                            var suffix = postRange.toString().slice(0, 30);
                        
                            var node = range.startContainer;
                            var headingId = null, headingText = null;
                            while (node && node !== document.body) {
                                if (/^H[1-6]${'$'}/.test(node.nodeName)) {
                                    headingId = node.id;
                                    headingText = node.textContent;
                                    break;
                                }
                                var prev = node.previousElementSibling;
                                while (prev) {
                                    if (/^H[1-6]${'$'}/.test(prev.nodeName)) {
                                        headingId = prev.id;
                                        headingText = prev.textContent;
                                        break;
                                    }
                                    prev = prev.previousElementSibling;
                                }
                                if (headingId) break;
                                node = node.parentNode;
                            }
                        
                            var maxScroll = Math.max(1, document.body.scrollHeight - window.innerHeight);
                            var scrollPercent = window.pageYOffset / maxScroll;
                        
                            if (typeof NativeBridge !== 'undefined') {
                                NativeBridge.onTextSelectionBookmark(
                                    selectedText, prefix, suffix, headingId, headingText, scrollPercent
                                );
                            }
                        },
                    
                        applyHighlights: function(highlightsJson) {
                            try {
                                var highlights = JSON.parse(highlightsJson);
                                highlights.forEach(function(h) {
                                    // One already marked stays as it is; marking it again would nest a second mark.
                                    if (document.querySelector('mark[data-bookmark-id="' + h.bookmarkId + '"]')) return;
                                    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
                                    var node;
                                    while ((node = walker.nextNode())) {
                                        if (node.parentNode.nodeName === 'SCRIPT' || node.parentNode.nodeName === 'STYLE') continue;
                                        var text = node.nodeValue;
                                        var idx = text.indexOf(h.selectedText);
                                        if (idx >= 0) {
                                            var mark = document.createElement('mark');
                                            mark.setAttribute('data-bookmark-id', h.bookmarkId);
                                            mark.style.backgroundColor = h.color;
                                            mark.style.color = 'inherit';
                                            mark.style.borderRadius = '4px';
                                            mark.style.padding = '2px 4px';
                                            mark.style.borderBottom = 'none';
                                            mark.style.transition = 'background-color 0.3s ease';
                                        
                                            var split1 = node.splitText(idx);
                                            var split2 = split1.splitText(h.selectedText.length);
                                        
                                            mark.appendChild(split1.cloneNode(true));
                                            split1.parentNode.replaceChild(mark, split1);
                                            break;
                                        }
                                    }
                                });
                            } catch(e) {
                                console.error("DrasaBex: Error applying highlights: " + e);
                            }
                        },
                    
                        removeHighlight: function(bookmarkId) {
                            var marks = document.querySelectorAll('mark[data-bookmark-id="' + bookmarkId + '"]');
                            marks.forEach(function(mark) {
                                var parent = mark.parentNode;
                                while (mark.firstChild) {
                                    parent.insertBefore(mark.firstChild, mark);
                                }
                                parent.removeChild(mark);
                                parent.normalize();
                            });
                        },
                    
                        scrollToHighlight: function(bookmarkId) {
                            var mark = document.querySelector('mark[data-bookmark-id="' + bookmarkId + '"]');
                            if (mark) {
                                var y = mark.getBoundingClientRect().top + window.pageYOffset - 120;
                                window.scrollTo({ top: Math.max(0, y), behavior: 'smooth' });
                            
                                var originalOpacity = mark.style.opacity;
                                mark.style.transition = 'opacity 0.3s';
                                mark.style.opacity = '0.3';
                                setTimeout(function() { mark.style.opacity = '1'; }, 300);
                                setTimeout(function() { mark.style.opacity = '0.3'; }, 600);
                                setTimeout(function() { 
                                    mark.style.opacity = '1'; 
                                    setTimeout(function() { mark.style.transition = ''; mark.style.opacity = originalOpacity; }, 300);
                                }, 900);
                            }
                        },
                    
                        setupEventListeners: function() {
                            // Use event delegation on document body to handle dynamic content (Markdown/Mermaid)
                            document.body.addEventListener('click', function(e) {
                                // 1. Handle Link Clicks
                                var link = e.target.closest('a');
                                if (link) {
                                    var href = link.getAttribute('href') || '';
                                    var fullHref = link.href;
                                
                                    // Determine if it's an in-document anchor link
                                    var isAnchor = href.startsWith('#') || 
                                                   (fullHref.includes('#') && fullHref.split('#')[0] === window.location.href.split('#')[0]);
                                
                                    if (isAnchor) {
                                        e.preventDefault();
                                        var targetId = fullHref.substring(fullHref.indexOf('#') + 1);
                                        var target = document.getElementById(targetId);
                                    
                                        if (!target) {
                                            // Fallback: try case-insensitive or slug match
                                            var normalizedId = targetId.toLowerCase().replace(/[^a-z0-9]/g, '-');
                                            var allElements = document.querySelectorAll('[id]');
                                            for (var i = 0; i < allElements.length; i++) {
                                                var elId = allElements[i].id.toLowerCase();
                                                if (elId === targetId.toLowerCase() || elId === normalizedId) {
                                                    target = allElements[i];
                                                    break;
                                                }
                                            }
                                        }
                                    
                                        if (target) {
                                            var y = target.getBoundingClientRect().top + window.pageYOffset - 120;
                                            window.scrollTo({ top: Math.max(0, y), behavior: 'smooth' });
                                        
                                            // Visual feedback: brief highlight
                                            var originalBg = target.style.backgroundColor;
                                            target.style.transition = 'background-color 0.4s ease';
                                            target.style.backgroundColor = 'rgba(98, 0, 238, 0.15)';
                                            setTimeout(function() {
                                                target.style.backgroundColor = originalBg;
                                            }, 1500);
                                        }
                                        return;
                                    } else {
                                        // External or relative file link
                                        e.preventDefault();
                                        if (typeof NativeBridge !== 'undefined') {
                                            NativeBridge.onLinkClicked(fullHref);
                                        }
                                        return;
                                    }
                                }
                            
                                // 2. Handle Image Clicks
                                var img = e.target.closest('img');
                                if (img) {
                                    if (typeof NativeBridge !== 'undefined') {
                                        NativeBridge.onImageClicked(img.src);
                                    }
                                    return;
                                }
                            
                                // 3. Handle Heading Clicks (for TOC syncing)
                                var heading = e.target.closest('h1, h2, h3, h4, h5, h6');
                                if (heading && heading.id) {
                                    if (typeof NativeBridge !== 'undefined') {
                                        NativeBridge.onHeadingClicked(heading.id);
                                    }
                                    return;
                                }
                            });
                        
                            // 4. Track Scroll Position accurately
                            var reportScroll = function() {
                                var maxScroll = Math.max(1, document.body.scrollHeight - window.innerHeight);
                                var percent = window.pageYOffset / maxScroll;
                                if (percent < 0) percent = 0;
                                if (percent > 1) percent = 1;
                                if (typeof NativeBridge !== 'undefined') { 
                                    NativeBridge.onScrollPercentChanged(percent); 
                                }
                            };
                        
                            window.addEventListener('scroll', function() {
                                if (window.scrollTimeout) clearTimeout(window.scrollTimeout);
                                window.scrollTimeout = setTimeout(function() {
                                    reportScroll();
                                    window.scrollTimeout = null;
                                }, 150); // Debounced to 150ms
                            });
                        
                            // Also report when document size changes (e.g. images load)
                            if (typeof ResizeObserver !== 'undefined') {
                                new ResizeObserver(function() {
                                    if (window.resizeTimeout) clearTimeout(window.resizeTimeout);
                                    window.resizeTimeout = setTimeout(reportScroll, 300);
                                }).observe(document.body);
                            }
                        },
                    
                        notifyRenderComplete: function() {
                            const metadata = {
                                title: document.querySelector('h1')?.textContent || 'Untitled',
                                headingCount: document.querySelectorAll('h1, h2, h3, h4, h5, h6').length,
                                imageCount: document.querySelectorAll('img').length,
                                mermaidDiagramCount: document.querySelectorAll('.mermaid').length,
                                wordCount: document.body.textContent.split(/\s+/).length,
                                estimatedReadingTime: Math.ceil(document.body.textContent.split(/\s+/).length / 200)
                            };
                            NativeBridge.onRenderComplete(JSON.stringify(metadata));
                        },
                    
                        findInPage: function(query, caseSensitive) {
                            this.clearFindHighlights();
                            if (!query || query.length === 0) {
                                if (typeof NativeBridge !== 'undefined') NativeBridge.onFindResult(0, -1);
                                return;
                            }
                        
                            // Inject find highlight CSS if not present
                            if (!document.getElementById('drasabex-find-style')) {
                                var style = document.createElement('style');
                                style.id = 'drasabex-find-style';
                                style.textContent = '.drasabex-find-hl{background-color:#FFF59D;color:inherit;border-radius:2px;padding:0 1px;scroll-margin-top:80px;}.drasabex-find-hl.drasabex-find-active{background-color:#FF9800;color:#fff;}';
                                document.head.appendChild(style);
                            }
                        
                            var textNodes = [];
                            var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, {
                                acceptNode: function(node) {
                                    var pn = node.parentNode;
                                    if (!pn) return NodeFilter.FILTER_REJECT;
                                    var tag = pn.nodeName;
                                    if (tag === 'SCRIPT' || tag === 'STYLE' || tag === 'NOSCRIPT') return NodeFilter.FILTER_REJECT;
                                    if (pn.classList && pn.classList.contains('drasabex-find-hl')) return NodeFilter.FILTER_REJECT;
                                    if (node.nodeValue.length === 0) return NodeFilter.FILTER_REJECT;
                                    return NodeFilter.FILTER_ACCEPT;
                                }
                            }, false);
                            var n;
                            while ((n = walker.nextNode())) textNodes.push(n);
                        
                            var totalMatches = 0;
                            var searchQ = caseSensitive ? query : query.toLowerCase();
                        
                            for (var ti = 0; ti < textNodes.length; ti++) {
                                var textNode = textNodes[ti];
                                var text = textNode.nodeValue;
                                var searchText = caseSensitive ? text : text.toLowerCase();
                            
                                var positions = [];
                                var idx = searchText.indexOf(searchQ);
                                while (idx >= 0) {
                                    positions.push(idx);
                                    idx = searchText.indexOf(searchQ, idx + searchQ.length);
                                }
                                if (positions.length === 0) continue;
                            
                                var fragment = document.createDocumentFragment();
                                var lastEnd = 0;
                            
                                for (var pi = 0; pi < positions.length; pi++) {
                                    var pos = positions[pi];
                                    if (pos > lastEnd) {
                                        fragment.appendChild(document.createTextNode(text.substring(lastEnd, pos)));
                                    }
                                    var mark = document.createElement('mark');
                                    mark.className = 'drasabex-find-hl';
                                    mark.setAttribute('data-find-idx', String(totalMatches));
                                    mark.textContent = text.substring(pos, pos + query.length);
                                    fragment.appendChild(mark);
                                    totalMatches++;
                                    lastEnd = pos + query.length;
                                }
                                if (lastEnd < text.length) {
                                    fragment.appendChild(document.createTextNode(text.substring(lastEnd)));
                                }
                                textNode.parentNode.replaceChild(fragment, textNode);
                            }
                        
                            // Activate first match and scroll to it
                            if (totalMatches > 0) {
                                var first = document.querySelector('.drasabex-find-hl[data-find-idx="0"]');
                                if (first) {
                                    first.classList.add('drasabex-find-active');
                                    first.scrollIntoView({behavior: 'smooth', block: 'center'});
                                }
                            }
                        
                            if (typeof NativeBridge !== 'undefined') NativeBridge.onFindResult(totalMatches, totalMatches > 0 ? 0 : -1);
                        },
                    
                        navigateFindMatch: function(direction) {
                            var highlights = document.querySelectorAll('.drasabex-find-hl');
                            if (highlights.length === 0) return;
                        
                            var current = document.querySelector('.drasabex-find-active');
                            var currentIdx = current ? parseInt(current.getAttribute('data-find-idx')) : -1;
                            if (current) current.classList.remove('drasabex-find-active');
                        
                            var newIdx;
                            if (direction === 'next') {
                                newIdx = (currentIdx + 1) % highlights.length;
                            } else {
                                newIdx = (currentIdx - 1 + highlights.length) % highlights.length;
                            }
                        
                            var newMatch = document.querySelector('.drasabex-find-hl[data-find-idx="' + newIdx + '"]');
                            if (newMatch) {
                                newMatch.classList.add('drasabex-find-active');
                                newMatch.scrollIntoView({behavior: 'smooth', block: 'center'});
                            }
                        
                            if (typeof NativeBridge !== 'undefined') NativeBridge.onFindResult(highlights.length, newIdx);
                        },
                    
                        clearFindHighlights: function() {
                            var highlights = document.querySelectorAll('.drasabex-find-hl');
                            for (var i = 0; i < highlights.length; i++) {
                                var mark = highlights[i];
                                var parent = mark.parentNode;
                                while (mark.firstChild) {
                                    parent.insertBefore(mark.firstChild, mark);
                                }
                                parent.removeChild(mark);
                                parent.normalize();
                            }
                        }
                    };
                })();
        """.trimIndent()
    }
}
