/*
 * Applies the same decoration as the plain callback wrapper to floating action modes. It forwards
 * each call, including onGetContentRect, to the wrapped callback and adds the web view's bookmark
 * item on create and prepare. It handles item id 100 itself by invoking the bookmark listener and
 * finishing the mode. Selection start and end are reported by posting TextSelectionNotifier
 * runnables with codes 0 and 1.
 */
package app.ui.tasks;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.drasabex.app.ui.SelectableWebView;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

/**
 * Wraps the ActionMode.Callback2 to add a Bookmark menu item
 */
public final class HighlightActionModeCallback2 extends ActionMode.Callback2 {
   /**
    * Stored as the plain interface but cast to ActionMode.Callback2 at each call, so a wrapped
    * callback that is not a Callback2 throws ClassCastException on first use.
    */
   public final ActionMode.Callback wrappedCallback;
   public final SelectableWebView webView;

   public HighlightActionModeCallback2(ActionMode.Callback wrappedCallback, SelectableWebView webView) {
      super();
      this.wrappedCallback = wrappedCallback;
      this.webView = webView;
   }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item != null) {
         item.getItemId();
      }
      Objects.toString(item != null ? item.getTitle() : null);

      if (item != null && item.getItemId() == 100) {
         Function0 listener = this.webView.getOnBookmarkHighlightListener();
         if (listener != null) {
            listener.invoke();
         }

         if (mode != null) {
            mode.finish();
         }

         return true;
      } else {
         return ((ActionMode.Callback2) this.wrappedCallback).onActionItemClicked(mode, item);
      }
   }

   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      boolean res = ((ActionMode.Callback2) this.wrappedCallback).onCreateActionMode(mode, menu);
      SelectableWebView.addBookmarkMenuItem(this.webView, menu);
      this.webView.getOnTextSelectionStarted();
      // Posting defers the notifier to a later pass of the view's message queue, after the action
      // mode has been created.
      this.webView.post(new TextSelectionNotifier(this.webView, 0));
      return res;
   }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
      ((ActionMode.Callback2) this.wrappedCallback).onDestroyActionMode(mode);
      this.webView.post(new TextSelectionNotifier(this.webView, 1));
   }

   @Override
   public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
      ((ActionMode.Callback2) this.wrappedCallback).onGetContentRect(mode, view, outRect);
   }

   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      boolean res = ((ActionMode.Callback2) this.wrappedCallback).onPrepareActionMode(mode, menu);
      SelectableWebView.addBookmarkMenuItem(this.webView, menu);
      return res;
   }
}
