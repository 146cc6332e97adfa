/*
 * Shows starred files in a RecyclerView that switches between a list and a grid whose column count
 * depends on screen width, and adapts the app bar, status bar and bottom navigation to the
 * orientation. onViewCreated builds the local storage provider, one provider per cloud service
 * (each with its own token store, auth object, client and cache), and the thumbnail pipeline. It
 * then wires the toolbar, chips, adapter and scroll listener to helper classes that receive this
 * fragment. updateAppBarFlags, resetAppBar and setStatusBarHidden share the immersive and
 * appBarCollapsed flags, and they run again on resume and on configuration change. Loading and
 * view-mode restore run as coroutines in the fragment's lifecycle scope.
 */
package com.drasabex.app.ui;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import android.app.Activity;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.style.CalendarItemStyle;

import kotlin.io.FilesKt;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;
import com.drasabex.app.data.ViewMode;

import notify.SnackbarHelper;

import kotlin.text.StringsKt;

import app.cloud.GitHubAuthManager;
import app.cloud.AssetReader;
import app.cloud.GitHubRepository;
import app.cloud.DocumentStorageProvider;
import app.cloud.DropboxHttpClient;
import app.cloud.DropboxStorageProvider;
import app.cloud.CloudProvider2;
import app.cloud.NetworkMonitor;
import app.cloud.CloudCache;
import app.cloud.GitHubTokenStore;
import app.cloud.PreferencesManager;
import kotlin.jvm.functions.Function1;
import app.cloud.AuthFlow;
import app.cloud.DropboxTokenStore;
import app.cloud.OneDriveDownloader2;
import app.cloud.OneDriveStorageProvider;
import app.cloud.RequestRateLimiter;
import app.cloud.DropboxFolderLoader;
import app.cloud.ThumbnailCache;
import app.cloud.GitLabApiClient;
import app.cloud.StarController;
import app.cloud.OneDriveTokenStore;
import app.cloud.GitHubClient;
import app.cloud.GitLabStorageProvider;
import app.cloud.RetryPolicy;
import app.cloud.ThumbnailGenerator2;
import app.cloud.GitLabTokenStore;

import app.ui.tasks.FragmentCallbackListener;
import app.ui.tasks.StarredFilesMenuListener;
import app.ui.tasks.InsetsPaddingListener;
import app.ui.tasks.StarredFilesAdapter;
import app.ui.tasks.StarredFilesLoaderKt;
import app.ui.tasks.StarredViewModeLoader;
import app.ui.tasks.StarredFileActionListener;
import app.ui.tasks.StarredFilesLambda;
import app.ui.tasks.ThemePreferenceJobKt;
import app.ui.tasks.StarredFilesScrollListener;

import com.google.android.material.appbar.AppBarLayout.LayoutParams;

import app.retry.NetworkRetryHelper;

import com.google.android.material.snackbar.Snackbar;

import app.cloud.GitLabAuthManager;

import com.google.android.material.internal.ViewUtils;

public final class StarredFilesFragment extends Fragment {

    /**
     * Starts in list mode; onConfigurationChanged, updateLayoutManager and updateViewModeMenuItem
     * all branch on this value.
     */
    public ViewMode viewMode = ViewMode.LIST;
    /**
     * True while the status bar is hidden; setStatusBarHidden compares against it so repeated
     * calls with the same value do nothing.
     */
    public boolean immersive = false;
    public String currentSearchQuery = null;

    /**
     * Kept as one final instance so that updateAppBarFlags can remove it from the app bar before
     * re-adding it, and repeated calls never stack duplicate offset listeners.
     */
    public final FragmentCallbackListener scrollListener = new FragmentCallbackListener(this, 2);
    public StarredFilesAdapter adapter;
    public DocumentStorageProvider localStorageManager;
    public CloudProvider2 githubStorageManager;
    public CloudProvider2 gitlabStorageManager;
    public CloudProvider2 dropboxStorageManager;
    public CloudProvider2 onedriveStorageManager;
    public PreferencesManager preferencesManager;
    public RecyclerView recyclerView;
    public View emptyState;
    public String sortOrder = "Date Added";
    public ThumbnailGenerator2 thumbnailGenerator;
    public ThumbnailCache thumbnailCache;
    /**
     * Assigned 0 in the static block, the same value portrait mode gives every app bar child.
     */
    public static final int DEFAULT_SCROLL_FLAGS;

    /**
     * Cleared by resetAppBar together with the expanded app bar and the visible status bar.
     */
    public boolean appBarCollapsed = false;

    public static String getMimeType(String filename) {
        // When there is no dot, the missing-delimiter value "" is used, so the name falls to the
        // default type. Locale.ROOT keeps lowercasing independent of the device language. For
        // example, "Notes.MD" gives "md", which maps to text/markdown.
        String ext = StringsKt.substringAfterLast(filename, '.', "").toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "png":      return "image/png";
            case "jpg":
            case "jpeg":     return "image/jpeg";
            case "gif":      return "image/gif";
            case "webp":     return "image/webp";
            case "svg":      return "image/svg+xml";
            case "md":
            case "markdown":
            case "mdx":      return "text/markdown";
            case "txt":      return "text/plain";
            case "html":
            case "htm":      return "text/html";
            case "pdf":      return "application/pdf";
            // Anything unlisted, such as "archive.tar.gz" with extension "gz", is treated as
            // opaque binary.
            default:         return "application/octet-stream";
        }
    }

    public final void updateAppBarFlags(View view) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        // scroll | enterAlways in landscape, fixed otherwise
        int scrollFlags = isLandscape ? 5 : 0;

        AppBarLayout appBar = view.findViewById(R.id.appBarLayout);

        // Update layout params for all children
        int childCount = appBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = appBar.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Only children laid out directly by AppBarLayout carry its LayoutParams, so other
            // children keep their flags.
            if (lp instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) lp;
                params.setScrollFlags(scrollFlags);
                child.setLayoutParams(params);
            }
        }

        // Manage listener
        appBar.removeOnOffsetChangedListener(scrollListener);

        if (isLandscape) {
            appBar.addOnOffsetChangedListener(scrollListener);
        } else {
            // Portrait has no scrolling app bar, so any collapsed, immersive or shifted state left
            // over from landscape is undone here.
            resetAppBar(view);
        }
    }

    public final int getGridSpanCount() {
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidthDp = metrics.widthPixels / metrics.density;

        // Width is converted to dp by dividing pixels by density. For example, 1080 px at density
        // 2.625 is about 411 dp and gives 2 columns, while 1600 px at density 2.0 is 800 dp and
        // gives 3.
        if (screenWidthDp >= 900) return 4;
        if (screenWidthDp >= 600) return 3;
        return 2;
    }

    public final void loadStarredFiles() {
        // Each call launches a separate coroutine, which is cancelled when the fragment's
        // lifecycle is destroyed.
        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> StarredFilesLoaderKt.loadStarredFiles(scope, this, cont));
    }

    public final void resetAppBar(View view) {
        AppBarLayout appBar = view.findViewById(R.id.appBarLayout);
        if (appBar != null) {
            // The second argument skips the animation, so the bar is fully expanded immediately.
            appBar.setExpanded(true, false);
        }
        BottomNavigationView nav = getActivity() == null ? null :
                getActivity().findViewById(R.id.bottom_navigation);
        // Undoes any vertical offset on the activity's bottom navigation. Both a detached activity
        // and a missing view are tolerated.
        if (nav != null) nav.setTranslationY(0f);

        setStatusBarHidden(false);
        appBarCollapsed = false;
    }

    public final void setStatusBarHidden(boolean hidden) {
        // This early return keeps the window controller from being called again when the state has
        // not changed.
        if (immersive == hidden) return;
        immersive = hidden;
        Activity act = getActivity();
        if (act == null) return;
        Window window = act.getWindow();
        if (window == null) return;

        final WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());

        if (hidden) {
            controller.hide(WindowInsetsCompat.Type.statusBars());
            // With this behavior, a swipe from the edge shows the bars temporarily while they stay
            // logically hidden.
            controller.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
    }

    public final void showMessage(String message) {
        // -1: short duration
        Snackbar s = Snackbar.make(
                SnackbarHelper.findAnchor(getActivity(), requireView()), message, -1);
        SnackbarHelper.applyStyle(s, getActivity());
        s.show();
    }

    @Override
    public final void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update grid span count if currently in grid mode
        if (viewMode == ViewMode.GRID) {
            // Only an existing grid layout manager is resized. The adapter and scroll position are
            // kept because the manager is not replaced.
            androidx.recyclerview.widget.RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                ((GridLayoutManager) lm).setSpanCount(getGridSpanCount());
            }
        }

        // Update AppBar scroll flags for the new orientation
        View view = getView();
        if (view != null) {
            updateAppBarFlags(view);
        }
    }

    public final void updateLayoutManager() {
        if (viewMode == ViewMode.LIST) {
            // A new layout manager is created on every call, and in grid mode it takes the span
            // count from the current width.
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), getGridSpanCount()));
        }
    }

    public final void updateViewModeMenuItem(MenuItem item) {
        if (viewMode == ViewMode.LIST) {
            // The item offers the mode the user would switch to: grid while showing the list, and
            // list while showing the grid. A null item is ignored.
            if (item != null) item.setIcon(R.drawable.ic_view_grid);
            if (item != null) item.setTitle("Grid View");
        } else {
            if (item != null) item.setIcon(R.drawable.ic_view_list);
            if (item != null) item.setTitle("List View");
        }
    }


    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager attaches it.
        return inflater.inflate(R.layout.fragment_starred_files, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize dependencies
        preferencesManager = new PreferencesManager(requireContext());
        localStorageManager = new DocumentStorageProvider(requireContext());

        // The rate limiter and network monitor are shared by the GitHub and GitLab clients, and
        // the monitor is also given to the Dropbox and OneDrive clients.
        RequestRateLimiter rateLimiter = new RequestRateLimiter();
        NetworkMonitor networkMonitor = new NetworkMonitor(requireContext());
        java.io.File cacheDir = new java.io.File(requireContext().getCacheDir(), "cloud_cache");
        new LruCache<>(50);

        // Remove cache files that are not gzip archives
        cacheDir.mkdirs();
        if (!cacheDir.exists()) cacheDir.mkdirs();
        // listFiles returns null if the directory could not be read, so the loop is skipped rather
        // than failing.
        java.io.File[] files = cacheDir.listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                // Every entry whose extension is not "gz" is deleted. File.delete fails on a
                // non-empty directory, so such directories remain.
                if (!"gz".equals(FilesKt.getExtension(f))) f.delete();
            }
        }

        GitHubTokenStore githubTokenStore = new GitHubTokenStore(requireContext());
        GitHubAuthManager githubAuthManager = new GitHubAuthManager(githubTokenStore);
        GitHubClient githubClient = new GitHubClient(githubAuthManager, rateLimiter, networkMonitor);
        // Each cloud provider gets its own CloudCache built with the same arguments, so the
        // providers do not share cached entries.
        CloudCache cloudCache = new CloudCache(requireContext(), 50, 4);
        CalendarItemStyle calendarItemStyle = new CalendarItemStyle();
        githubStorageManager = new GitHubRepository(requireContext(), githubAuthManager, githubClient, cloudCache, calendarItemStyle);

        GitLabTokenStore gitlabTokenStore = new GitLabTokenStore(requireContext());
        GitLabAuthManager gitlabAuthManager = new GitLabAuthManager(gitlabTokenStore);
        GitLabApiClient gitlabApiClient = new GitLabApiClient(gitlabAuthManager, rateLimiter, networkMonitor);
        CloudCache gitlabCache = new CloudCache(requireContext(), 50, 4);
        NetworkRetryHelper bitmapCache = new NetworkRetryHelper(24);
        gitlabStorageManager = new GitLabStorageProvider(requireContext(), gitlabAuthManager, gitlabApiClient, gitlabCache, bitmapCache);

        DropboxTokenStore dropboxTokenStore = new DropboxTokenStore(requireContext());
        AuthFlow dropboxAuth = new AuthFlow(dropboxTokenStore);
        DropboxHttpClient dropboxHttpClient = new DropboxHttpClient(dropboxAuth, networkMonitor);
        CloudCache dropboxCache = new CloudCache(requireContext(), 50, 4);
        DropboxFolderLoader dropboxCacheLoader = DropboxFolderLoader.INSTANCE;
        dropboxStorageManager = new DropboxStorageProvider(requireContext(), dropboxAuth, dropboxHttpClient, dropboxCache, dropboxCacheLoader);

        OneDriveTokenStore onedriveTokenStore = new OneDriveTokenStore(requireContext());
        StarController starController = new StarController(onedriveTokenStore);
        OneDriveDownloader2 downloader = new OneDriveDownloader2(starController, networkMonitor);
        CloudCache onedriveCache = new CloudCache(requireContext(), 50, 4);
        RetryPolicy norderPolicy = new RetryPolicy();
        onedriveStorageManager = new OneDriveStorageProvider(requireContext(), starController, downloader, onedriveCache, norderPolicy);

        // ThemeManager is not built yet (build/left-out.txt); the reader then uses its default theme.
        AssetReader assetReader = new AssetReader(requireContext(), null);
        thumbnailCache = new ThumbnailCache(requireContext());
        thumbnailGenerator = new ThumbnailGenerator2(requireContext(), assetReader, thumbnailCache);

        // Setup toolbar
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        // Navigates up through the NavController found from the clicked view.
        toolbar.setNavigationOnClickListener(v -> Navigation.findNavController(v).navigateUp());
        toolbar.inflateMenu(R.menu.menu_starred_files);
        // A separate StarredFilesMenuListener instance also handles the filter chips further
        // below.
        toolbar.setOnMenuItemClickListener(new StarredFilesMenuListener(this));

        AppBarLayout appBarLayout = view.findViewById(R.id.appBarLayout);
        // The background is picked once from the night-mode bits of uiMode. A theme change only
        // updates it if the view is recreated.
        final int tbBg = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES
                ? androidx.core.content.ContextCompat.getColor(requireContext(), R.color.toolbar_background_dark)
                : androidx.core.content.ContextCompat.getColor(requireContext(), R.color.toolbar_background_light);
        appBarLayout.setBackgroundColor(tbBg);

        // Apply window insets (status bar inset)
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsPaddingListener(appBarLayout, 1));
        // This makes insets dispatch once the view is attached, so the listener runs even if the
        // view was not attached when it was set.
        ViewUtils.requestApplyInsetsWhenAttached(view);

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyState = view.findViewById(R.id.emptyState);

        StarredFileActionListener onStarredFileAction = new StarredFileActionListener(this, 0);
        StarredFileActionListener onStarredFileMore = new StarredFileActionListener(this, 1);

        // The two StarredFileActionListener instances, with indices 0 and 1, are the adapter's
        // first two callbacks. The thumbnail generator and cache built above are passed to it as
        // well.
        adapter = new StarredFilesAdapter(onStarredFileAction, onStarredFileMore,
                thumbnailGenerator, thumbnailCache, new StarredFilesLambda(this, 0), (Function1) cont -> ThemePreferenceJobKt.loadThemePreference(this, (kotlin.coroutines.Continuation) cont));
        recyclerView.setAdapter(adapter);
        // Declares that adapter changes do not alter the RecyclerView's own size, which lets it
        // skip a full relayout on item updates.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 10 off-screen item views that can be reused without rebinding.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.addOnScrollListener(new StarredFilesScrollListener(this, view));

        // This must run after the app bar and views are found, because in portrait it also resets
        // the app bar and bottom navigation.
        updateAppBarFlags(view);
        // Set up filter chips
        ChipGroup filterChips = view.findViewById(R.id.starredFilterChips);
        // The chip group is optional in the layout, so its absence only skips filter wiring.
        if (filterChips != null) {
            filterChips.setOnCheckedStateChangeListener(new StarredFilesMenuListener(this));
        }

        BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(this),
                EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> new StarredViewModeLoader(this, toolbar).run(cont));
    }

    @Override
    public final void onResume() {
        super.onResume();
        View view = getView();
        if (view != null) {
            // Reset runs first so a screen resumed in landscape starts expanded with the status
            // bar shown, and flags are then reapplied for the current orientation.
            resetAppBar(view);
            updateAppBarFlags(view);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    static {
        // 0 means no scroll flags.
        DEFAULT_SCROLL_FLAGS = 0;
    }
}
