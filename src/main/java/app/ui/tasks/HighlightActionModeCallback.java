/*
 * Decorates a text-selection action-mode callback: each call is forwarded to the wrapped callback,
 * and the web view's bookmark item is added to the menu after create and prepare. Clicks on item
 * id 100 run the web view's bookmark listener and finish the mode. Selection start and end are
 * reported by posting TextSelectionNotifier runnables to the web view.
 */
package app.ui.tasks;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.drasabex.app.ui.SelectableWebView;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

/**
 * Wraps an ActionMode.Callback to add a Bookmark menu item
 */
public final class HighlightActionModeCallback implements ActionMode.Callback {
   public final ActionMode.Callback wrappedCallback;
   public final SelectableWebView webView;

   public HighlightActionModeCallback(ActionMode.Callback wrappedCallback, SelectableWebView webView) {
      this.wrappedCallback = wrappedCallback;
      this.webView = webView;
   }

   @Override
   public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      if (item != null) {
         item.getItemId();
      }
      Objects.toString(item != null ? item.getTitle() : null);

      // Item id 100 is intercepted and never reaches the wrapped callback; returning true marks
      // the click consumed.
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
         return this.wrappedCallback.onActionItemClicked(mode, item);
      }
   }

   @Override
   public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The wrapped callback runs first, so the bookmark item is added to the menu it has already
      // filled; its return value still decides whether the mode starts.
      boolean res = this.wrappedCallback.onCreateActionMode(mode, menu);
      SelectableWebView.addBookmarkMenuItem(this.webView, menu);
      this.webView.getOnTextSelectionStarted();
      this.webView.post(new TextSelectionNotifier(this.webView, 2));
      return res;
   }

   @Override
   public void onDestroyActionMode(ActionMode mode) {
      this.wrappedCallback.onDestroyActionMode(mode);
      this.webView.post(new TextSelectionNotifier(this.webView, 3));
   }

   @Override
   public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      boolean res = this.wrappedCallback.onPrepareActionMode(mode, menu);
      SelectableWebView.addBookmarkMenuItem(this.webView, menu);
      return res;
   }
}
