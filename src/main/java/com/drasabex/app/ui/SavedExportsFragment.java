/*
 * Shows the app's saved export files in a list or grid, with filter chips, pull-to-refresh and an
 * app bar that can scroll away in landscape. onViewCreated binds the views into fields, reads the
 * stored view mode, builds the adapter, applies the layout and scroll behaviour, then calls
 * loadExports. loadExports shows the loading state and runs LoadExportsJob in the view lifecycle
 * scope. applyFilter derives what is displayed from the allExports and filter fields. queryExports
 * is a static helper that appends matching MediaStore rows to a list supplied by the caller. Most
 * methods dereference the view fields, so they may run only after onViewCreated has bound them.
 */
package com.drasabex.app.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;
import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.data.ViewMode;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.ui.tasks.AppBarScrollListener;
import app.ui.tasks.ExportFilter;
import app.ui.tasks.ExportsAdapter;
import app.ui.tasks.FragmentCallbackListener;
import app.ui.tasks.InsetsPaddingListener2;
import app.ui.tasks.ItemClickHandler;
import app.ui.tasks.LoadExportsJob;
import app.ui.tasks.SavedExportActionLambda;
import app.ui.tasks.SavedExportsMenuListener;

import app.notify.NotifyUtils;

public final class SavedExportsFragment extends androidx.fragment.app.Fragment {
    public static final int INITIAL_STATE = 0;
    /**
     * Stays null until onViewCreated builds it; onResume treats a non-null adapter as the sign
     * that the views are bound before it reloads.
     */
    public ExportsAdapter adapter;
    public RecyclerView recyclerView;
    public View loadingContainer;
    public View emptyContainer;
    public SwipeRefreshLayout swipeRefreshLayout;
    public boolean appBarCollapsed;
    public boolean systemBarsHidden;
    /**
     * The full, unfiltered result set; applyFilter always filters from this list, so changing the
     * filter never needs a new query.
     */
    public List<SavedExportItem> allExports = CollectionsKt.emptyList();
    public ExportFilter filter = ExportFilter.ALL;
    public ViewMode viewMode = ViewMode.LIST;
    /**
     * Kept in one field so configureScrollFlags can remove this exact instance before adding it
     * again, which stops repeated calls from stacking listeners on the app bar.
     */
    public final FragmentCallbackListener appBarOffsetListener = new FragmentCallbackListener(this, 1);

    /**
     * Queries one MediaStore collection, newest first by modification time, and appends each row
     * that has a supported extension and counts as the app's own to results; rows already in the
     * list are left alone. The path prefix limits the query, the known names widen the ownership
     * test for PDFs, and bits in defaultMask replace either argument.
     */
    public static void queryExports(SavedExportsFragment fragment, Context context, Uri collectionUri,
            ArrayList results, String pathPrefix, Set names, int defaultMask) {
        // Bits of the mask select the defaults for the path prefix and the known names.
        String relativePathPrefix;
        // Bit 8 drops the path prefix, so the whole collection is queried with no selection.
        if ((defaultMask & 8) != 0) {
            relativePathPrefix = null;
        } else {
            relativePathPrefix = pathPrefix;
        }
        Set knownNames;
        // Bit 0x10 swaps in an empty set, which turns off known-name matching below.
        if ((defaultMask & 0x10) != 0) {
            knownNames = SetsKt.emptySet();
        } else {
            knownNames = names;
        }
        String[] projection = {"_id", "_display_name", "_size", "date_modified", "mime_type", "relative_path"};
        String selection = relativePathPrefix != null ? "relative_path LIKE ?" : null;
        // The prefix becomes a LIKE pattern, so "Documents/DrasaBex/" matches every relative path
        // that starts with it, subfolders included.
        String[] selectionArgs = relativePathPrefix != null ? new String[]{relativePathPrefix.concat("%")} : null;
        try {
            Cursor cursor = context.getContentResolver().query(collectionUri, projection, selection, selectionArgs,
                    "date_modified DESC");
            // A null cursor adds nothing and returns without logging.
            if (cursor == null) {
                return;
            }
            // The first failure is handed to closeFinally, so an error while closing the cursor is
            // attached to that failure and does not replace it.
            Throwable failure = null;
            try {
                // A missing column throws here; the outer catch logs it and results keeps whatever
                // was already appended.
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                int mimeColumn = cursor.getColumnIndexOrThrow("mime_type");
                int pathColumn = cursor.getColumnIndexOrThrow("relative_path");
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    // The display name drives both the type check and the ownership check, so rows
                    // without one are skipped.
                    if (name == null) {
                        continue;
                    }
                    long size = cursor.getLong(sizeColumn);
                    long dateModified = cursor.getLong(dateColumn);
                    String mimeType = cursor.getString(mimeColumn);
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                    }
                    String relativePath = cursor.getString(pathColumn);
                    if (relativePath == null) {
                        relativePath = "";
                    }
                    // Only the extension decides the type, ignoring case and the MIME type:
                    // "Report.PDF" passes, while a PDF named without an extension does not.
                    boolean supportedType = StringsKt.endsWith(name, ".png", true) || StringsKt.endsWith(name, ".html", true)
                            || StringsKt.endsWith(name, ".txt", true) || StringsKt.endsWith(name, ".md", true)
                            || StringsKt.endsWith(name, ".pdf", true);
                    boolean ownedByApp;
                    // Shared collections also hold other apps' files, so only ones the app wrote count.
                    if (Intrinsics.areEqual(collectionUri, MediaStore.Downloads.EXTERNAL_CONTENT_URI)
                            || Intrinsics.areEqual(collectionUri, MediaStore.Files.getContentUri("external"))) {
                        // A row counts as app-owned when any path segment contains "DrasaBex", not
                        // only the last one.
                        boolean inAppFolder = false;
                        // Splitting "Documents/DrasaBex/pdf/" gives "Documents", "DrasaBex", "pdf"
                        // and "". This contains test is case-sensitive, unlike the
                        // case-insensitive name-prefix test below.
                        for (Object segment : (Iterable) StringsKt.split(relativePath, new String[]{"/"}, false, 0)) {
                            if (StringsKt.contains((String) segment, "DrasaBex", false)) {
                                inAppFolder = true;
                                break;
                            }
                        }
                        boolean namedByApp = StringsKt.startsWith(name, "DrasaBex", true);
                        boolean matchesKnownName = false;
                        // Known-name matching applies only to PDFs. For example, "Invoice_2.pdf"
                        // with the known name "invoice" gives the base "invoice_2", which starts
                        // with "invoice_" and so matches.
                        if (StringsKt.endsWith(name, ".pdf", true) && !knownNames.isEmpty()) {
                            // Only the exact suffixes ".pdf" and ".PDF" are stripped, so a name
                            // ending ".Pdf" keeps its extension in the base and can match only by
                            // prefix.
                            String baseName = StringsKt.removeSuffix(StringsKt.removeSuffix(name, ".pdf"), ".PDF").toLowerCase(Locale.ROOT);
                            String trimmedBase = StringsKt.trim((CharSequence) baseName).toString();
                            for (Object known : knownNames) {
                                String candidate = StringsKt.trim((CharSequence) ((String) known).toLowerCase(Locale.ROOT)).toString();
                                // Entries that are blank after trimming are ignored; a match needs
                                // equality or the candidate followed by "_", "-" or a space.
                                if (candidate.length() > 0 && (Intrinsics.areEqual(trimmedBase, candidate)
                                        || StringsKt.startsWith(trimmedBase, candidate + "_", false)
                                        || StringsKt.startsWith(trimmedBase, candidate + "-", false)
                                        || StringsKt.startsWith(trimmedBase, candidate + " ", false))) {
                                    matchesKnownName = true;
                                    break;
                                }
                            }
                        }
                        ownedByApp = inAppFolder || namedByApp || matchesKnownName;
                    } else {
                        // Rows from any other collection are all taken as the app's own.
                        ownedByApp = true;
                    }
                    if (supportedType && ownedByApp) {
                        Uri itemUri = ContentUris.withAppendedId(collectionUri, id);
                        // MediaStore stores date_modified in seconds and the item expects
                        // milliseconds, so 90 becomes 90000.
                        results.add(new SavedExportItem(itemUri, name, size, dateModified * 1000L, mimeType));
                    }
                }
            } catch (Throwable t) {
                failure = t;
                // Rethrown so the outer catch logs it once the cursor has been closed.
                throw t;
            } finally {
                CloseableKt.closeFinally(cursor, failure);
            }
        } catch (Exception e) {
            // Every exception ends here, including a failed query, so callers always get a normal
            // return with whatever rows were collected.
            Log.e("SavedExports", "Failed to query " + collectionUri, e);
        }
    }

    /**
     * Rebuilds the visible list from allExports for the current filter, matching on MIME type or,
     * failing that, on the file extension. The list is swapped for the empty view when nothing
     * matches.
     */
    public final void applyFilter() {
        List filtered;
        switch (filter.ordinal()) {
            case 0:
                // This case hands the adapter the same list instance as allExports, not a copy.
                filtered = allExports;
                break;
            case 1:
                ArrayList images = new ArrayList();
                for (Object element : allExports) {
                    SavedExportItem item = (SavedExportItem) element;
                    // An image match is any "image/" MIME type or a ".png" name, ignoring case.
                    if (StringsKt.startsWith(item.getMimeType(), "image/", false) || StringsKt.endsWith(item.getName(), ".png", true)) {
                        images.add(element);
                    }
                }
                filtered = images;
                break;
            case 2:
                ArrayList pdfs = new ArrayList();
                for (Object element : allExports) {
                    SavedExportItem item = (SavedExportItem) element;
                    if (Intrinsics.areEqual(item.getMimeType(), "application/pdf") || StringsKt.endsWith(item.getName(), ".pdf", true)) {
                        pdfs.add(element);
                    }
                }
                filtered = pdfs;
                break;
            case 3:
                ArrayList htmlPages = new ArrayList();
                for (Object element : allExports) {
                    SavedExportItem item = (SavedExportItem) element;
                    if (Intrinsics.areEqual(item.getMimeType(), "text/html") || StringsKt.endsWith(item.getName(), ".html", true)) {
                        htmlPages.add(element);
                    }
                }
                filtered = htmlPages;
                break;
            case 4:
                ArrayList texts = new ArrayList();
                for (Object element : allExports) {
                    SavedExportItem item = (SavedExportItem) element;
                    // Markdown files count as text only through their ".md" extension.
                    if (Intrinsics.areEqual(item.getMimeType(), "text/plain") || StringsKt.endsWith(item.getName(), ".txt", true)
                            || StringsKt.endsWith(item.getName(), ".md", true)) {
                        texts.add(element);
                    }
                }
                filtered = texts;
                break;
            default:
                // Reached only for an ordinal outside the five handled cases.
                throw new NoWhenBranchMatchedException();
        }
        // When nothing matches, the adapter is not updated, so it keeps its old items behind the
        // hidden refresh layout.
        if (filtered.isEmpty()) {
            emptyContainer.setVisibility(0);
            View refreshView = swipeRefreshLayout;
            refreshView.setVisibility(8);
        } else {
            emptyContainer.setVisibility(8);
            View refreshView = swipeRefreshLayout;
            refreshView.setVisibility(0);
            adapter.submitList(filtered);
        }
    }

    /**
     * Switches between a linear list and a grid. Items are rebound only when the adapter's mode
     * really changes, but a new layout manager is installed on every call, which also resets the
     * grid span to the current width. Only the adapter's copy of the mode changes here; the
     * fragment's viewMode field is left to callers.
     */
    public final void setViewMode(ViewMode mode) {
        if (adapter.viewMode != mode) {
            adapter.viewMode = mode;
            adapter.notifyDataSetChanged();
        }

        LinearLayoutManager lm;
        switch (mode) {
            case LIST:
                lm = new LinearLayoutManager(requireContext());
                break;
            case GRID:
                lm = new GridLayoutManager(requireContext(), spanCountForWidth());
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        recyclerView.setLayoutManager(lm);

        // Update toolbar icon to reflect current mode
        View rootViewLocal = getView();
        // Before the view exists getView is null, so the layout still changes but the toolbar icon
        // is left alone.
        MaterialToolbar toolbar = rootViewLocal != null ? rootViewLocal.findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            MenuItem toggleItem = toolbar.getMenu().findItem(R.id.action_toggle_view_mode);
            if (toggleItem != null) {
                Drawable icon;
                switch (mode) {
                    case LIST:
                        // The icon shows the mode the toggle would switch to: the list mode shows
                        // the grid icon, and the grid mode shows the list icon.
                        icon = requireContext().getDrawable(R.drawable.ic_view_grid);
                        break;
                    case GRID:
                        icon = requireContext().getDrawable(R.drawable.ic_view_list);
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                toggleItem.setIcon(icon);
            }
        }
    }

    /**
     * In landscape the app bar children get flags 5 (SCROLL plus ENTER_ALWAYS), so the bar scrolls
     * away and comes back on any upward scroll. In portrait the flags are 0, which pins the bar,
     * and showChrome restores every piece of hidden chrome. Because the offset listener is removed
     * first and added only in landscape, this can safely run on every resume and configuration
     * change.
     */
    public final void configureScrollFlags(View rootView) {
        boolean landscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        int flags = landscape ? 5 : 0;
        AppBarLayout abl = rootView.findViewById(R.id.appBarLayout);
        int childCount = abl.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = abl.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams) lp).setScrollFlags(flags);
                child.setLayoutParams(lp);
            }
        }
        FragmentCallbackListener listener = appBarOffsetListener;
        if (listener != null) abl.removeOnOffsetChangedListener(listener);
        if (landscape) {
            abl.addOnOffsetChangedListener(listener);
        } else {
            showChrome(rootView);
        }
    }

    /**
     * Picks grid columns from the screen width in dp. For example, 1080 px at density 2.625 is
     * about 411 dp, giving 2 columns, and 1920 px at density 2.0 is 960 dp, giving 4.
     */
    public final int spanCountForWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dp = dm.widthPixels / dm.density;
        if (dp >= 900) return 4;
        if (dp >= 600) return 3;
        return 2;
    }

    /**
     * Hides both the content and the empty state behind the loading view, then starts the job in
     * the view lifecycle scope, so the job is cancelled when the view is destroyed.
     * getViewLifecycleOwner throws when there is no view, so this may run only while the view
     * exists.
     */
    public final void loadExports() {
        loadingContainer.setVisibility(0);
        emptyContainer.setVisibility(8);
        View refreshView = swipeRefreshLayout;
        refreshView.setVisibility(8);
        LifecycleOwner owner = getViewLifecycleOwner();
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new LoadExportsJob(this).execute(continuation));
    }

    /**
     * Undoes everything scrolling may have hidden: it expands the app bar at once without
     * animation, moves the bottom navigation back to its resting position and shows the status
     * bar. It then clears the collapsed flag so scroll tracking starts fresh.
     */
    public final void showChrome(View rootView) {
        AppBarLayout abl = rootView.findViewById(R.id.appBarLayout);
        if (abl != null) abl.setExpanded(true, false);
        Activity activity = getActivity();
        BottomNavigationView nav =
                activity != null ? (BottomNavigationView) activity.findViewById(R.id.bottom_navigation) : null;
        if (nav != null) nav.setTranslationY(0f);

        setSystemBarsHidden(false);
        // Reset scroll state
        appBarCollapsed = false;
    }

    public final void setSystemBarsHidden(boolean hidden) {
        // The stored flag turns repeated requests for the same state into no-ops.
        if (systemBarsHidden == hidden) return;
        systemBarsHidden = hidden;

        Activity activity = getActivity();
        Window window = activity != null ? activity.getWindow() : null;
        if (window == null) return;

        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());

        if (hidden) {
            controller.hide(WindowInsetsCompat.Type.statusBars());
            // While the status bar is hidden, a swipe from the edge shows it only for a short
            // time.
            controller.setSystemBarsBehavior(
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
    }

    /**
     * Shows a short snackbar (-1 is LENGTH_SHORT) anchored through NotifyUtils. requireView throws
     * when the fragment has no view, so this must run while the view exists.
     */
    public final void showSnackbar(String message) {
        FragmentActivity activity = getActivity();
        View root = getView();
        if (root == null) root = requireView();
        Snackbar snackbar = Snackbar.make(NotifyUtils.anchorFor(activity, root), message, -1);
        NotifyUtils.applyStyle(snackbar, getActivity());
        snackbar.show();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In grid mode only the span count is updated, so the layout manager and scroll position
        // survive a rotation.
        if (viewMode == ViewMode.GRID) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) ((GridLayoutManager) lm).setSpanCount(spanCountForWidth());
        }
        View rootView = getView();
        if (rootView != null) {
            // Re-applies the scroll behaviour for the new orientation.
            configureScrollFlags(rootView);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_saved_exports, container, false);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        View view = getView();
        if (view != null) {
            // Restores chrome first; configureScrollFlags then calls showChrome again in portrait,
            // or attaches the offset listener in landscape.
            showChrome(view);
            configureScrollFlags(view);
        }

        if (adapter != null) {
            // Reloads on every resume, so files that changed while the fragment was hidden are
            // picked up.
            loadExports();
        }
    }

    /**
     * Binds the views and wires them up in a fixed order: recyclerView and adapter must be set
     * before setViewMode, and the loading, empty and refresh views before loadExports. Insets are
     * padded through a listener that is given the screen density.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppBarLayout abl = view.findViewById(R.id.appBarLayout);

        View recyclerExports = view.findViewById(R.id.recyclerExports);
        recyclerView = (RecyclerView) recyclerExports;

        float density = getResources().getDisplayMetrics().density;
        ViewCompat.setOnApplyWindowInsetsListener(view, new InsetsPaddingListener2(abl, density, this));
        ViewUtils.requestApplyInsetsWhenAttached(view);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorOnSurface so the menu icon tint follows the current theme.
        requireContext().getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);

        Drawable icon = toolbar.getNavigationIcon();

        if (icon != null) icon.setTint(typedValue.data);

        toolbar.setNavigationOnClickListener(new androidx.navigation.b(this, 7));

        // Read persisted preference — default to LIST if not set
        android.content.SharedPreferences prefs =
                requireContext().getSharedPreferences("drasabex_exports_prefs",
                        Context.MODE_PRIVATE);
        // Any stored value other than "GRID", including a missing preference, falls back to the
        // list mode.
        String savedMode = prefs.getString("view_mode", "LIST");
        viewMode = Intrinsics.areEqual(savedMode, "GRID")
                ? ViewMode.GRID
                : ViewMode.LIST;

        toolbar.inflateMenu(R.menu.menu_saved_exports);
        toolbar.setOnMenuItemClickListener(new SavedExportsMenuListener(this));
        loadingContainer = view.findViewById(R.id.loadingContainer);
        emptyContainer = view.findViewById(R.id.emptyContainer);
        View refreshView = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) refreshView;
        ExportsAdapter exportsAdapter = adapter = new ExportsAdapter((kotlin.jvm.functions.Function2) new ItemClickHandler(1, this),
                new SavedExportActionLambda(this, 0), new SavedExportActionLambda(this, 1));
        recyclerView.setAdapter(exportsAdapter);
        // Keeps up to 10 off-screen item views ready so short scrolls back do not rebind them.
        recyclerView.setItemViewCacheSize(10);

        // The toolbar menu is inflated above, so the toggle icon can be set here on the first
        // call.
        setViewMode(viewMode);

        recyclerView.addOnScrollListener(new AppBarScrollListener(this, view));
        configureScrollFlags(view);
        ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.chipGroupFilter);
        // Separate SavedExportsMenuListener instances serve the toolbar menu, the filter chips and
        // pull-to-refresh.
        chipGroup.setOnCheckedStateChangeListener(new SavedExportsMenuListener(this));
        swipeRefreshLayout.setOnRefreshListener(new SavedExportsMenuListener(this));
        loadExports();
    }

}
