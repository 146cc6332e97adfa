/*
 * Holds the file browser's views as fields. inflate builds the layout, and the private constructor
 * looks each view up by id once under the CoordinatorLayout root. Several views carry two names:
 * root/rootView, swipeRefresh/swipeRefreshLayout, recyclerView/fileList and fab/fabSelectFolder.
 * Each pair is one object, so code using either name acts on the same view.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;
import com.drasabex.app.ui.BreadcrumbView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of res/layout/fragment_file_browser.xml (some views under two names). */
public final class FileBrowserBinding implements ViewBinding {
    /**
     * Both root fields are the inflated CoordinatorLayout itself, which getRoot returns.
     */
    public final CoordinatorLayout root;
    public final CoordinatorLayout rootView;
    public final AppBarLayout appBar;
    public final MaterialToolbar toolbar;
    public final TextView bannerView;
    public final TextView searchBanner;
    public final BreadcrumbView breadcrumbView;
    public final LinearLayout recentFiltersView;
    public final ChipGroup chipGroupRecentStorage;
    public final ChipGroup chipGroupRecentType;
    public final SwipeRefreshLayout swipeRefresh;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;
    public final RecyclerView fileList;
    public final LinearLayout emptyStateView;
    public final ImageView emptyIconView;
    public final TextView emptyTitleView;
    public final TextView emptyMessageView;
    public final MaterialButton selectFolderButton;
    public final LinearLayout welcomeStateView;
    public final MaterialButton welcomeButton;
    public final LinearLayout loadingStateView;
    public final FloatingActionButton fab;
    public final FloatingActionButton fabSelectFolder;

    /**
     * Each lookup yields null if the layout lacks that id, with no error until the field is used.
     */
    private FileBrowserBinding(CoordinatorLayout root) {
        this.root = root;
        this.rootView = root;
        this.appBar = root.findViewById(R.id.appBar);
        this.toolbar = root.findViewById(R.id.toolbar);
        this.bannerView = root.findViewById(R.id.bannerView);
        this.searchBanner = root.findViewById(R.id.searchBanner);
        this.breadcrumbView = root.findViewById(R.id.breadcrumbView);
        this.recentFiltersView = root.findViewById(R.id.recentFiltersView);
        this.chipGroupRecentStorage = root.findViewById(R.id.chipGroupRecentStorage);
        this.chipGroupRecentType = root.findViewById(R.id.chipGroupRecentType);
        this.swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // The alias is read through this.swipeRefresh, which Java allows before assignment. If
        // moved above the lookup, it would silently hold null instead of failing to compile, so
        // the order must stay.
        this.swipeRefreshLayout = this.swipeRefresh;
        this.recyclerView = root.findViewById(R.id.recyclerView);
        // Copied after the lookup for the same reason, so recyclerView and fileList name one list.
        this.fileList = this.recyclerView;
        this.emptyStateView = root.findViewById(R.id.emptyStateView);
        this.emptyIconView = root.findViewById(R.id.emptyIconView);
        this.emptyTitleView = root.findViewById(R.id.emptyTitleView);
        this.emptyMessageView = root.findViewById(R.id.emptyMessageView);
        this.selectFolderButton = root.findViewById(R.id.selectFolderButton);
        this.welcomeStateView = root.findViewById(R.id.welcomeStateView);
        this.welcomeButton = root.findViewById(R.id.welcomeButton);
        this.loadingStateView = root.findViewById(R.id.loadingStateView);
        // Here fab is the field filled from the fabSelectFolder id, and the longer name is the
        // alias; both still name one button.
        this.fab = root.findViewById(R.id.fabSelectFolder);
        this.fabSelectFolder = this.fab;
    }

    public static FileBrowserBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the inflated layout itself, and the cast
        // needs its top element to be a CoordinatorLayout.
        return new FileBrowserBinding((CoordinatorLayout) inflater.inflate(R.layout.fragment_file_browser, parent, attachToParent));
    }

    /**
     * Covariant return, so callers get the CoordinatorLayout type without a cast.
     */
    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }
}
