/*
 * Receives callbacks from JavaScript running in a WebView and turns each into a WebViewMessage
 * emitted on the commandFlow of the owning WebViewCommandHandler. Every method except
 * onScrollPosition builds one message from its arguments and calls tryEmit, so the WebView's
 * background bridge thread never suspends. Most string arguments are null-checked first. Render
 * metadata arrives as JSON and is parsed here, and parse failures are reported as render errors.
 */
package app.cloud;

import android.webkit.JavascriptInterface;

import com.drasabex.app.data.DocumentMetadata;
import com.drasabex.app.data.WebViewMessage;

import java.util.Objects;

import org.json.JSONObject;

public final class WebViewBridge {
    /**
     * Owner whose commandFlow receives every message; the bridge keeps no state of its own.
     */
    public final WebViewCommandHandler this$0;

    public WebViewBridge(WebViewCommandHandler webViewManager) {
        this.this$0 = webViewManager;
    }

    /**
     * Neither ID is null-checked, so JavaScript may pass null for either and it reaches the
     * message unchanged.
     */
    @JavascriptInterface
    public final void onBookmarkPositionReceived(String bookmarkId, String headingId, float f) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        messageFlow = this.this$0.commandFlow;
        // tryEmit does not suspend; its boolean result is not checked here.
        messageFlow.tryEmit(new WebViewMessage.BookmarkPositionReceived(bookmarkId, headingId, f));
    }

    @JavascriptInterface
    public final void onDiagramFullscreenClosed() {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(WebViewMessage.DiagramFullscreenClosed.INSTANCE);
    }

    /**
     * A null svgContent fails the parameter check and throws back toward the JavaScript call
     * before anything is emitted.
     */
    @JavascriptInterface
    public final void onDiagramFullscreenOpened(String svgContent) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(svgContent, "svgContent");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.DiagramFullscreenOpened(svgContent));
    }

    @JavascriptInterface
    public final void onDiagramLongPressed(String svgContent) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(svgContent, "svgContent");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.DiagramLongPressed(svgContent));
    }

    /**
     * The two integers go to FindResult in call order, with no range check.
     */
    @JavascriptInterface
    public final void onFindResult(int i, int i2) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.FindResult(i, i2));
    }

    @JavascriptInterface
    public final void onFullscreenStateChanged(boolean z) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.FullscreenStateChanged(z));
        // Reads the flow's subscription count.
        kotlinx.coroutines.flow.StateFlow<Integer> subscriptionCount = this.this$0.commandFlow.getSubscriptionCount();
        Objects.toString(subscriptionCount.getValue());
    }

    @JavascriptInterface
    public final void onHeadingClicked(String anchorId) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(anchorId, "anchorId");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.HeadingClicked(anchorId));
    }

    @JavascriptInterface
    public final void onImageClicked(String src) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(src, "src");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.ImageClicked(src));
    }

    @JavascriptInterface
    public final void onLinkClicked(String url) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.LinkClicked(url));
    }

    /**
     * Parses with org.json: all six keys, title, headingCount, imageCount, mermaidDiagramCount,
     * wordCount and estimatedReadingTime, must be present. getInt accepts numbers or numeric
     * strings such as "3", and a missing key or non-numeric count throws. For example, a JSON
     * object whose wordCount is absent emits a RenderError instead of RenderComplete.
     */
    @JavascriptInterface
    public final void onRenderComplete(String metadataJson) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(metadataJson, "metadataJson");
        try {
            JSONObject jSONObject = new JSONObject(metadataJson);
            DocumentMetadata documentMetadata = new DocumentMetadata(jSONObject.getString("title"), jSONObject.getInt("headingCount"), jSONObject.getInt("imageCount"), jSONObject.getInt("mermaidDiagramCount"), jSONObject.getInt("wordCount"), jSONObject.getInt("estimatedReadingTime"));
            messageFlow = this.this$0.commandFlow;
            messageFlow.tryEmit(new WebViewMessage.RenderComplete(documentMetadata));
        } catch (Exception e) {
            kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow2 = this.this$0.commandFlow;
            messageFlow2.tryEmit(new WebViewMessage.RenderError("Failed to parse metadata: " + e.getMessage()));
        }
    }

    @JavascriptInterface
    public final void onRenderError(String error) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.RenderError(error));
    }

    /**
     * The percentage is passed through as sent, without clamping.
     */
    @JavascriptInterface
    public final void onScrollPercentChanged(float f) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.ScrollPercentChanged(f));
    }

    @JavascriptInterface
    public final void onScrollPosition(int i) {
    }

    /**
     * Only selectedText is null-checked; the four other strings may be null and pass through as
     * given.
     */
    @JavascriptInterface
    public final void onTextSelectionBookmark(String selectedText, String str, String str2, String str3, String str4, float f) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selectedText, "selectedText");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.TextSelectionBookmarkRequested(selectedText, str, str2, str3, str4, f));
    }

    /**
     * Only the exact text true sets the flag; TRUE, 1 or an empty string all count as no
     * selection.
     */
    @JavascriptInterface
    public final void onTextSelectionChanged(String hasSelectionStr) {
        kotlinx.coroutines.flow.MutableSharedFlow<WebViewMessage> messageFlow;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(hasSelectionStr, "hasSelectionStr");
        messageFlow = this.this$0.commandFlow;
        messageFlow.tryEmit(new WebViewMessage.TextSelectionChanged(kotlin.jvm.internal.Intrinsics.areEqual(hasSelectionStr, "true")));
    }
}
