/*
 * Receives the string result of a WebView JavaScript evaluation and acts on it according to mode,
 * which is fixed at construction. Mode 0 treats the result as the current text selection, mode 1
 * as a true/false flag, and any other mode as text to search for yes. Each branch works through
 * the shared fragment: its command bridge, its view binding and its immersive-mode toggle. In mode
 * 0 the callback either sends a bookmark-from-selection command or builds a bookmarks sheet whose
 * two lists are fed by coroutines tied to the fragment's view lifecycle.
 */
package app.ui.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.drasabex.app.databinding.DocumentViewerBinding;
import app.cloud.WebViewCommandHandler;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.google.android.material.tabs.TabLayout;
import com.drasabex.app.R;
import com.drasabex.app.data.WebViewCommand;
import com.drasabex.app.ui.DocumentViewerFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles JavaScript results in the document viewer: bookmark selection, overlay closing and immersive mode
 */
public final class BookmarkCallback implements ValueCallback<String> {
    /**
     * Selects the branch in onReceiveValue; every value other than 0 and 1 takes the default
     * branch.
     */
    public final int mode;
    public final DocumentViewerFragment fragment;

    public BookmarkCallback( DocumentViewerFragment fragment, int mode){
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onReceiveValue(String value) {
        switch (mode) {
            case 0: {
                // evaluateJavascript delivers results JSON-encoded, so a selected string arrives
                // wrapped in quotes and a JavaScript null arrives as the text null.
                String selection = (String) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                String selected = "";
                if (selection != null) {
                    String trimmed = selection.trim();
                    if (trimmed != null) {
                        selected = trimmed;
                        // Strip the quotes around a JavaScript string result
                        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                            selected = trimmed.substring(1, trimmed.length() - 1);
                            Intrinsics.checkNotNullExpressionValue(selected, "substring(...)");
                        }
                    }
                }
                // Worked cases: "\"hello\"" is stripped to hello and sends the command. "\"\""
                // strips to empty, and "null" has no quotes and stays null; both of these, like a
                // null value, open the sheet instead.
                if (selected.length() > 0 && !Intrinsics.areEqual(selected, "null")) {
                    // A bridge that was never set raises UninitializedPropertyAccessException
                    // here, so the throw null after it is never reached.
                    WebViewCommandHandler webViewCommandHandler = fragment.getWebViewBridge();
                    if (webViewCommandHandler != null) {
                        webViewCommandHandler.execute(WebViewCommand.GetSelectionForBookmark.INSTANCE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
                        throw null;
                    }
                } else {
                    // With no usable selection, the sheet is built with a bookmarks tab and a
                    // headings tab, each with its own list and empty-state view.
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(fragment.requireContext());
                    View inflate = fragment.getLayoutInflater().inflate(R.layout.dialog_bookmarks_bottom_sheet, null);
                    bottomSheetDialog.setContentView(inflate);
                    View findViewById = inflate.findViewById(R.id.btnAddBookmark);
                    TabLayout tabLayout = (TabLayout) inflate.findViewById(R.id.tabLayoutBookmarks);
                    View findViewById2 = inflate.findViewById(R.id.layoutBookmarksTab);
                    View findViewById3 = inflate.findViewById(R.id.layoutHeadingsTab);
                    RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerViewBookmarks);
                    View findViewById4 = inflate.findViewById(R.id.layoutEmptyBookmarks);
                    RecyclerView recyclerView2 = (RecyclerView) inflate.findViewById(R.id.recyclerViewHeadings);
                    View findViewById5 = inflate.findViewById(R.id.tvEmptyHeadings);
                    // The adapter gets its own BookmarkSheetAction tied to this dialog; a second
                    // instance with the same arguments becomes the add button's listener further
                    // down.
                    BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(new BookmarkSheetAction(bottomSheetDialog, fragment), new ViewerLambda(fragment, 1));
                    recyclerView.setAdapter(bookmarkAdapter);
                    TocAdapter2 tocAdapter2 = new TocAdapter2(new TocItemClickListener2(bottomSheetDialog, fragment));
                    recyclerView2.setAdapter(tocAdapter2);

                    // Switches the bookmarks and headings panes whenever the user changes tab.
                    TabVisibilityListener tabVisibilityListener = new TabVisibilityListener(findViewById2, findViewById3);
                    tabLayout.addOnTabSelectedListener(tabVisibilityListener);

                    // Both collectors run in the view lifecycle's scope, so they are cancelled
                    // when the fragment's view is destroyed.
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner());
                    // Feeds the bookmarks list and its empty view; the second launch does the same
                    // for the headings list and its empty text.
                    BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, cont) -> DocumentViewerLifecycleStarterKt.documentViewerLifecycleStarter(fragment, recyclerView, findViewById4, bookmarkAdapter, cont));

                    LifecycleCoroutineScope lifecycleScope2 = LifecycleOwnerKt.getLifecycleScope(fragment.getViewLifecycleOwner());
                    BuildersKt.launch(lifecycleScope2, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, cont) -> DocumentViewerFlowCollector2Kt.DocumentViewerFlowCollector2(fragment, recyclerView2, findViewById5, tocAdapter2, cont));

                    findViewById.setOnClickListener(new BookmarkSheetAction(bottomSheetDialog, fragment));

                    // The sheet is shown only after the adapters and collectors are wired, so the
                    // lists fill in as the flows emit.
                    bottomSheetDialog.show();
                }
                break;
            }
            case 1: {
                String systemTheme = (String) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // Only the exact string true closes the diagram overlay in the page. Any other
                // result, including null, goes through postWithTransition with a NavigationAction
                // on the fragment's root view.
                if (Intrinsics.areEqual(systemTheme, "true")) {
                    DocumentViewerBinding documentViewerBinding = fragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding);
                    WebView webView = documentViewerBinding.webView;
                    // No result callback is needed, so null is passed.
                    webView.evaluateJavascript("closeDiagramOverlay();", null);
                } else {
                    // The activity's content view is passed along with the binding root, and both
                    // are asserted non-null first.
                    ViewGroup viewGroup = (ViewGroup)fragment.requireActivity().findViewById(android.R.id.content);
                    Intrinsics.checkNotNull(viewGroup);
                    DocumentViewerBinding documentViewerBinding2 = fragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding2);
                    DrawerLayout drawerLayout = documentViewerBinding2.getRoot();
                    Intrinsics.checkNotNullExpressionValue(drawerLayout, "getRoot(...)");
                    app.util.CoroutineLauncher.postWithTransition(drawerLayout, viewGroup, new NavigationAction(fragment, 0));
                }
                break;
            }
            default: {
                String metrics = (String) value;
                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // contains matches both the quoted "\"yes\"" and a bare yes, while a null result
                // counts as no.
                if (metrics == null || !metrics.contains("yes")) {
                    DocumentViewerBinding documentViewerBinding3 = fragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding3);
                    // 8 is View.GONE: on a no, the hint is hidden and immersive mode is toggled
                    // unconditionally.
                    documentViewerBinding3.hintView.setVisibility(8);
                    fragment.toggleImmersiveMode();
                } else if (!fragment.getBarsVisible()) {
                    fragment.toggleImmersiveMode();
                }
                break;
            }
        }
    }
}
