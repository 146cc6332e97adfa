/*
 * Receives values from the document viewer's flows and applies them to the fragment's views. The
 * per-instance mode says what each value is: 0 means render states, 2 a bookmarked flag, 3 a title
 * string, and 1 or anything from 4 on a table-of-contents list. The render-state path shares two
 * pieces of state with the fragment: a pending flag marking whether content was already loaded,
 * and a pending runnable on the main handler that the loading state posts and the ready or error
 * state cancels. Every branch returns Unit without suspending.
 */
package app.ui.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;

import com.drasabex.app.databinding.DocumentViewerBinding;
import app.cloud.WebViewCommandHandler;

import com.drasabex.app.R;
import com.drasabex.app.data.Theme;
import com.drasabex.app.data.WebViewCommand;
import com.drasabex.app.ui.DocumentViewerFragment;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects the document viewer's flows and updates its views
 */
public final class DocumentViewerFlowCollector implements FlowCollector {
    /**
     * Decides which cast is applied to emitted values, so a collector built with the wrong mode
     * for its flow fails with ClassCastException.
     */
    public final int mode;
    public final DocumentViewerFragment fragment;

    public DocumentViewerFlowCollector(DocumentViewerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Updates the TOC adapter and its subtitle, for mode 1 and the modes from 4 on alike.
     */
    public final Object submitToc(List list) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            default: {
                DocumentViewerFragment fragment = this.fragment;
                // A null adapter raises UninitializedPropertyAccessException, so the fragment must
                // create the adapter before this flow emits.
                ListAdapter tocAdapter = fragment.getTocAdapter();
                if (tocAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tocAdapter");
                    throw null;
                }
                tocAdapter.submitList(list);
                DocumentViewerBinding documentViewerBinding9 = fragment.getBinding();
                Intrinsics.checkNotNull(documentViewerBinding9);
                TextView tocSubtitle = (TextView) documentViewerBinding9.tocSheet.findViewById(R.id.tocSubtitle);
                if (tocSubtitle != null) {
                    // Example: a three-entry list shows 3 sections and an empty list shows No
                    // sections found. The text is skipped if the sheet has no subtitle view.
                    tocSubtitle.setText(!((Collection) list).isEmpty() ? list.size() + " sections" : "No sections found");
                }
                return unit;
            }
        }
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0:
                // Three state types are handled; any other UiState falls through and leaves the
                // views unchanged.
                UiState renderState = (UiState) obj;
                DocumentViewerFragment documentViewerFragment = this.fragment;
                documentViewerFragment.getClass();
                boolean z = renderState instanceof EmptyState2;
                Handler mainHandler = documentViewerFragment.getMainHandler();
                // Loading: clearing the pending flag makes the next DocumentReady count as a first
                // load rather than a reload.
                if (z) {
                    documentViewerFragment.setPendingFlag(false);
                    DocumentViewerBinding documentViewerBinding = documentViewerFragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding);
                    WebView webView = documentViewerBinding.webView;
                    Intrinsics.checkNotNullExpressionValue(webView, "webView");
                    webView.setVisibility(8);
                    View view1 = documentViewerBinding.loadingStateView;
                    Intrinsics.checkNotNullExpressionValue(view1, "loadingStateView");
                    view1.setVisibility(0);
                    View view2 = documentViewerBinding.errorStateView;
                    Intrinsics.checkNotNullExpressionValue(view2, "errorStateView");
                    view2.setVisibility(8);
                    View cancelButton = documentViewerBinding.cancelLoadingButton;
                    Intrinsics.checkNotNullExpressionValue(cancelButton, "cancelLoadingButton");
                    // The cancel button starts hidden but already carries its listener.
                    cancelButton.setVisibility(8);
                    cancelButton.setOnClickListener(new DocumentViewerClickListener(documentViewerFragment, 10));
                    // Any earlier pending runnable is removed first, so this path keeps at most
                    // one queued. The new runnable runs after 3000 ms unless a ready or error
                    // state cancels it.
                    DocumentViewerRunnable runnable = documentViewerFragment.getPendingAction();
                    if (runnable != null) {
                        mainHandler.removeCallbacks(runnable);
                    }
                    documentViewerFragment.setPendingAction(new DocumentViewerRunnable(documentViewerFragment, documentViewerBinding, 1));
                    mainHandler.postDelayed(documentViewerFragment.getPendingAction(), 3000L);
                } else if (renderState instanceof DocumentReady) {
                    DocumentReady ready = (DocumentReady) renderState;
                    // The reload path is taken only when content was already loaded. A ready state
                    // with isReload but the flag cleared falls to the first-load branch, and one
                    // without isReload but with the flag set is ignored.
                    if (ready.isReload && documentViewerFragment.getPendingFlag()) {
                        boolean z2;
                        // Picks dark or light. DARK and LIGHT are fixed, while SYSTEM reads the
                        // night bits of uiMode: for example, 0x21 & 48 gives 32, which is night,
                        // and 0x11 & 48 gives 16, which is not.
                        switch (documentViewerFragment.getViewModel().currentTheme()) {
                            case DARK:
                                z2 = true;
                                break;
                            case SYSTEM:
                                Resources resources = documentViewerFragment.getResources();
                                Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
                                z2 = (resources.getConfiguration().uiMode & 48) == 32;
                                break;
                            case LIGHT:
                                z2 = false;
                                break;
                            default:
                                throw new kotlin.NoWhenBranchMatchedException();
                        }
                        DocumentViewerBinding documentViewerBinding2 = documentViewerFragment.getBinding();
                        Intrinsics.checkNotNull(documentViewerBinding2);
                        // -1 is opaque white; the background is set before the content is
                        // reloaded.
                        int parseColor = z2 ? Color.parseColor("#0d1117") : -1;
                        WebView webView2 = documentViewerBinding2.webView;
                        webView2.setBackgroundColor(parseColor);
                        WebViewCommandHandler webViewCommandHandler = documentViewerFragment.getWebViewBridge();
                        if (webViewCommandHandler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
                            throw null;
                        }
                        webViewCommandHandler.execute(new WebViewCommand.LoadContent(ready.html));
                        DocumentViewerBinding documentViewerBinding3 = documentViewerFragment.getBinding();
                        Intrinsics.checkNotNull(documentViewerBinding3);
                        // Refreshes the theme menu item after the reload command.
                        documentViewerFragment.updateThemeMenuItem(documentViewerBinding3.toolbar.getMenu().findItem(R.id.action_theme));
                    } else if (!documentViewerFragment.getPendingFlag()) {
                        documentViewerFragment.setPendingFlag(true);
                        DocumentViewerRunnable runnable = documentViewerFragment.getPendingAction();
                        if (runnable != null) {
                            mainHandler.removeCallbacks(runnable);
                        }
                        DocumentViewerBinding documentViewerBinding4 = documentViewerFragment.getBinding();
                        Intrinsics.checkNotNull(documentViewerBinding4);
                        WebView webView3 = documentViewerBinding4.webView;
                        Intrinsics.checkNotNullExpressionValue(webView3, "webView");
                        // The WebView is made visible but fully transparent while the loading view
                        // stays shown; nothing in this branch raises its alpha.
                        webView3.setVisibility(0);
                        webView3.setAlpha(0.0f);
                        View view3 = documentViewerBinding4.loadingStateView;
                        Intrinsics.checkNotNullExpressionValue(view3, "loadingStateView");
                        view3.setVisibility(0);
                        View view4 = documentViewerBinding4.errorStateView;
                        Intrinsics.checkNotNullExpressionValue(view4, "errorStateView");
                        view4.setVisibility(8);
                        documentViewerBinding4.toolbar.setTitle(ready.title);
                        WebViewCommandHandler webViewCommandHandler = documentViewerFragment.getWebViewBridge();
                        if (webViewCommandHandler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
                            throw null;
                        }
                        webViewCommandHandler.execute(new WebViewCommand.LoadContent(ready.html));
                        // The table of contents opens once per fragment, only for documents that
                        // have one shown by default, and only while the scroll position is still
                        // 0; it opens 500 ms later on the content view.
                        if (ready.hasToc && ready.showTocDefault && !documentViewerFragment.getHasAutoOpenedToc() && documentViewerFragment.getScrollPosition() == 0) {
                            documentViewerFragment.setHasAutoOpenedToc(true);
                            DocumentViewerBinding documentViewerBinding5 = documentViewerFragment.getBinding();
                            Intrinsics.checkNotNull(documentViewerBinding5);
                            DelayedScrollRunnable scrollRunnable = new DelayedScrollRunnable(documentViewerFragment, 0);
                            documentViewerBinding5.contentView.postDelayed(scrollRunnable, 500L);
                        }
                        Context context = documentViewerFragment.requireContext();
                        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
                        // Unless the showcase preference is already true, a DocumentViewerRunnable
                        // in mode 0 is posted 1200 ms after the content load is sent.
                        if (!context.getSharedPreferences("drasabex_showcase_prefs", 0).getBoolean("showcase_document_viewer_done", false)) {
                            webView3.postDelayed(new DocumentViewerRunnable(documentViewerFragment, documentViewerBinding4, 0), 1200L);
                        }
                    }
                } else if (renderState instanceof ErrorState) {
                    // Error: the pending loading runnable is cancelled, and only the error view,
                    // its message and a retry listener remain. The pending flag is left as it was.
                    String errorMessage = ((ErrorState) renderState).message;
                    DocumentViewerRunnable runnable = documentViewerFragment.getPendingAction();
                    if (runnable != null) {
                        mainHandler.removeCallbacks(runnable);
                    }
                    DocumentViewerBinding documentViewerBinding6 = documentViewerFragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding6);
                    WebView webView4 = documentViewerBinding6.webView;
                    Intrinsics.checkNotNullExpressionValue(webView4, "webView");
                    webView4.setVisibility(8);
                    View view5 = documentViewerBinding6.loadingStateView;
                    Intrinsics.checkNotNullExpressionValue(view5, "loadingStateView");
                    view5.setVisibility(8);
                    View errorStateView = documentViewerBinding6.errorStateView;
                    Intrinsics.checkNotNullExpressionValue(errorStateView, "errorStateView");
                    errorStateView.setVisibility(0);
                    TextView errorMessageText = documentViewerBinding6.errorMessage;
                    errorMessageText.setText(errorMessage);
                    DocumentViewerClickListener retryListener = new DocumentViewerClickListener(documentViewerFragment, 9);
                    View retryButton = documentViewerBinding6.retryButton;
                    retryButton.setOnClickListener(retryListener);
                }
                return unit;
            case 1:
                submitToc((List) obj);
                return unit;
            case 2:
                // A true value shows the filled star and false shows the outline star.
                if (((Boolean) obj).booleanValue()) {
                    DocumentViewerBinding documentViewerBinding7 = this.fragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding7);
                    documentViewerBinding7.bookmarkButton.setImageResource(R.drawable.ic_star);
                } else {
                    DocumentViewerBinding documentViewerBinding7 = this.fragment.getBinding();
                    Intrinsics.checkNotNull(documentViewerBinding7);
                    documentViewerBinding7.bookmarkButton.setImageResource(R.drawable.ic_star_outline);
                }
                return unit;
            case 3:
                String title = (String) obj;
                DocumentViewerBinding documentViewerBinding8 = this.fragment.getBinding();
                Intrinsics.checkNotNull(documentViewerBinding8);
                // Sets the separate titleView, not the toolbar title that the first-load path
                // sets.
                documentViewerBinding8.titleView.setText(title);
                return unit;
            default:
                // Modes of 4 and above behave like mode 1.
                submitToc((List) obj);
                return unit;
        }
    }
}
