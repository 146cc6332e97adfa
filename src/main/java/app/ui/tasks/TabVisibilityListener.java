/*
 * On each tab selection, shows one of two panes and hides the other. Position 0 shows the
 * bookmarks pane, while any other position or a null tab shows the headings pane.
 */
package app.ui.tasks;

import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the bookmarks pane for the first tab and the headings pane otherwise
 */
public final class TabVisibilityListener implements TabLayout.OnTabSelectedListener {
    public final View bookmarksTab;
    public final View headingsTab;

    public TabVisibilityListener(View bookmarksTab, View headingsTab) {
        this.bookmarksTab = bookmarksTab;
        this.headingsTab = headingsTab;
    }
    @Override public final void onTabSelected(TabLayout.Tab tab) {
        if (tab != null && tab.getPosition() == 0) {
            bookmarksTab.setVisibility(View.VISIBLE);
            headingsTab.setVisibility(View.GONE);
        } else {
            bookmarksTab.setVisibility(View.GONE);
            headingsTab.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Unselecting or reselecting a tab leaves visibility unchanged; only a new selection switches
     * panes.
     */
    @Override public final void onTabUnselected(TabLayout.Tab tab) {
    }
    @Override public final void onTabReselected(TabLayout.Tab tab) {
    }
}
