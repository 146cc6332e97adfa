/*
 * Extends WebView so that every text-selection action mode, through all four startActionMode
 * overloads, is built with a wrapped callback. The wrappers receive this view, and it holds three
 * optional Function0 hooks, for bookmarking a highlight and for selection start and end, which
 * callers set through the setters. addBookmarkMenuItem puts a single "Bookmark Highlight" entry,
 * id 100, into an action-mode menu.
 */
package com.drasabex.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.drasabex.app.R;

import kotlin.jvm.functions.Function0;

import app.ui.tasks.EmptyActionModeCallback;
import app.ui.tasks.HighlightActionModeCallback;
import app.ui.tasks.HighlightActionModeCallback2;

public final class SelectableWebView extends WebView {
    public Function0 onBookmarkHighlightListener;
    public Function0 onTextSelectionStarted;
    public Function0 onTextSelectionEnded;

    @Override
    public final ActionMode startActionMode(ActionMode.Callback originalCallback, int type) {
        return super.startActionMode(wrapCallback(originalCallback), type);
    }

    @Override
    public final ActionMode startActionModeForChild(View originalView, ActionMode.Callback originalCallback, int type) {
        return super.startActionModeForChild(originalView, wrapCallback(originalCallback), type);
    }

    @Override
    public final ActionMode startActionMode(ActionMode.Callback callback) {
        return super.startActionMode(wrapCallback(callback));
    }

    @Override
    public final ActionMode startActionModeForChild(View originalView, ActionMode.Callback originalCallback) {
        return super.startActionModeForChild(originalView, wrapCallback(originalCallback));
    }

    public SelectableWebView(Context context, AttributeSet attrs) {
        // Passing the standard webViewStyle attribute keeps the default WebView styling when the
        // view is inflated from XML.
        super(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Safe to call repeatedly: a null menu is ignored, and the item is added only when id 100 is
     * absent. Show-as-action 1 places it in the bar when there is room.
     */
    public static final void addBookmarkMenuItem(SelectableWebView view, Menu menu) {
        if (menu != null) {
            if (menu.findItem(100) == null) {
                MenuItem item = menu.add(0, 100, 0, "Bookmark Highlight");
                item.setShowAsAction(1);
                item.setIcon(R.drawable.ic_bookmark);
            }
        }
    }

    /**
     * A null callback becomes an empty callback. Otherwise a Callback2 is wrapped in the Callback2
     * variant, which keeps the type that floating action modes need for positioning.
     */
    public final ActionMode.Callback wrapCallback(ActionMode.Callback originalCallback) {
        boolean isCallback2 = originalCallback instanceof ActionMode.Callback2;
        if (originalCallback == null) {
            return new EmptyActionModeCallback();
        }
        return isCallback2
                ? new HighlightActionModeCallback2(originalCallback, this)
                : new HighlightActionModeCallback(originalCallback, this);
    }

    public final Function0 getOnBookmarkHighlightListener() {
        return this.onBookmarkHighlightListener;
    }

    public final Function0 getOnTextSelectionEnded() {
        return this.onTextSelectionEnded;
    }

    public final Function0 getOnTextSelectionStarted() {
        return this.onTextSelectionStarted;
    }

    public final void setOnBookmarkHighlightListener(Function0 listener) {
        this.onBookmarkHighlightListener = listener;
    }

    public final void setOnTextSelectionEnded(Function0 listener) {
        this.onTextSelectionEnded = listener;
    }

    public final void setOnTextSelectionStarted(Function0 listener) {
        this.onTextSelectionStarted = listener;
    }
}
