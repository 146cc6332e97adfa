/*
 * Holds the document viewer's views as fields. inflate builds the layout, and the private
 * constructor looks each view up by id once from the DrawerLayout root, so the fragment never
 * searches the tree again. Each alias field is assigned from the field just set rather than looked
 * up a second time, which keeps both names on one object. getRoot hands back the same DrawerLayout
 * that drawerLayout names.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;
import com.drasabex.app.ui.SelectableWebView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding of res/layout/fragment_document_viewer.xml. The code names some views twice
 * (appBar/appBarLayout, findInput/findEditText, findCount/findMatchCount, contentView/
 * contentContainer, bookmarkButton/bottomStar, fab/fabScrollTop, actionButton/fabBookmarkSelection):
 * each pair is one view.
 */
public final class DocumentViewerBinding implements ViewBinding {
    /**
     * Kept private; callers reach the same object through drawerLayout or getRoot.
     */
    private final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    /**
     * Despite its name this is not the top view: it is a CoordinatorLayout found by id inside the
     * drawer.
     */
    public final CoordinatorLayout rootLayout;
    public final AppBarLayout appBarLayout;
    public final AppBarLayout appBar;
    public final MaterialToolbar toolbar;
    public final TextView titleView;
    public final LinearLayout findBar;
    public final EditText findEditText;
    public final EditText findInput;
    public final TextView findMatchCount;
    public final TextView findCount;
    public final ImageButton findCaseSensitive;
    public final ImageButton findPrev;
    public final ImageButton findNext;
    public final ImageButton findClose;
    public final FrameLayout contentContainer;
    public final FrameLayout contentView;
    public final SelectableWebView webView;
    public final LinearLayout loadingStateView;
    public final Button cancelLoadingButton;
    public final LinearLayout errorStateView;
    public final TextView errorMessage;
    public final Button retryButton;
    public final TextView hintView;
    public final View overlayView;
    public final LinearLayout selectionActions;
    public final FloatingActionButton fabBookmarkSelection;
    public final FloatingActionButton actionButton;
    public final FloatingActionButton fabScrollTop;
    public final FloatingActionButton fab;
    public final LinearLayout bottomBar;
    public final ImageButton bottomSearch;
    public final ImageButton bottomBookmark;
    public final ImageButton bottomShare;
    public final ImageButton bottomStar;
    public final ImageButton bookmarkButton;
    public final ImageButton bottomToc;
    public final LinearLayout tocSheet;
    public final RecyclerView tocRecyclerView;

    /**
     * findViewById returns null when the layout has no view with that id. The field then stays
     * null with no error here, and the failure only shows when the field is first used.
     */
    private DocumentViewerBinding(DrawerLayout root) {
        this.root = root;
        this.drawerLayout = root;
        this.rootLayout = root.findViewById(R.id.viewerRootLayout);
        this.appBarLayout = root.findViewById(R.id.viewerAppBarLayout);
        // Each alias reads the field by its simple name, so it must come after the lookup it
        // copies. Java rejects reading a final field before it is assigned, so moving this line up
        // would not compile.
        this.appBar = appBarLayout;
        this.toolbar = root.findViewById(R.id.viewerToolbar);
        this.titleView = root.findViewById(R.id.viewerTitleView);
        this.findBar = root.findViewById(R.id.viewerFindBar);
        this.findEditText = root.findViewById(R.id.viewerFindEditText);
        this.findInput = findEditText;
        this.findMatchCount = root.findViewById(R.id.viewerFindMatchCount);
        this.findCount = findMatchCount;
        this.findCaseSensitive = root.findViewById(R.id.viewerFindCaseSensitive);
        this.findPrev = root.findViewById(R.id.viewerFindPrev);
        this.findNext = root.findViewById(R.id.viewerFindNext);
        this.findClose = root.findViewById(R.id.viewerFindClose);
        this.contentContainer = root.findViewById(R.id.viewerContentContainer);
        this.contentView = contentContainer;
        this.webView = root.findViewById(R.id.viewerWebView);
        this.loadingStateView = root.findViewById(R.id.viewerLoadingStateView);
        this.cancelLoadingButton = root.findViewById(R.id.viewerCancelLoadingButton);
        this.errorStateView = root.findViewById(R.id.viewerErrorStateView);
        this.errorMessage = root.findViewById(R.id.viewerErrorMessage);
        this.retryButton = root.findViewById(R.id.viewerRetryButton);
        this.hintView = root.findViewById(R.id.viewerHintView);
        this.overlayView = root.findViewById(R.id.viewerOverlayView);
        this.selectionActions = root.findViewById(R.id.viewerSelectionActions);
        this.fabBookmarkSelection = root.findViewById(R.id.viewerFabBookmarkSelection);
        this.actionButton = fabBookmarkSelection;
        this.fabScrollTop = root.findViewById(R.id.viewerFabScrollTop);
        this.fab = fabScrollTop;
        this.bottomBar = root.findViewById(R.id.viewerBottomBar);
        this.bottomSearch = root.findViewById(R.id.viewerBottomSearch);
        this.bottomBookmark = root.findViewById(R.id.viewerBottomBookmark);
        this.bottomShare = root.findViewById(R.id.viewerBottomShare);
        this.bottomStar = root.findViewById(R.id.viewerBottomStar);
        this.bookmarkButton = bottomStar;
        this.bottomToc = root.findViewById(R.id.viewerBottomToc);
        this.tocSheet = root.findViewById(R.id.viewerTocSheet);
        this.tocRecyclerView = root.findViewById(R.id.viewerTocRecyclerView);
    }

    public static DocumentViewerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attachToParent false and then added by hand. Layout params
        // still come from parent, and the binding always wraps the inflated view rather than
        // parent, which inflate would return if it attached the view itself.
        View view = inflater.inflate(R.layout.fragment_document_viewer, parent, false);
        if (attachToParent) parent.addView(view);
        // The cast needs the layout's top element to be a DrawerLayout; any other root throws
        // ClassCastException here.
        return new DocumentViewerBinding((DrawerLayout) view);
    }

    /**
     * Covariant return, so callers get the DrawerLayout type without a cast.
     */
    @Override
    public DrawerLayout getRoot() {
        return root;
    }
}
