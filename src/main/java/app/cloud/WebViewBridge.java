package app.cloud;

import android.webkit.JavascriptInterface;

import com.drasabex.app.data.DocumentMetadata;
import com.drasabex.app.data.WebViewMessage;

import java.util.Objects;

import org.json.JSONObject;

public final class WebViewBridge {
    public final WebViewManager this$0;

    public WebViewBridge(WebViewManager webViewManager) {
        this.this$0 = webViewManager;
    }

    @JavascriptInterface
    public final void onBookmarkPositionReceived(String bookmarkId, String headingId, float f) {
        a6.b0_2 messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.BookmarkPositionReceived(bookmarkId, headingId, f));
    }

    @JavascriptInterface
    public final void onDiagramFullscreenClosed() {
        a6.b0_2 messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(WebViewMessage.DiagramFullscreenClosed.INSTANCE);
    }

    @JavascriptInterface
    public final void onDiagramFullscreenOpened(String svgContent) {
        a6.b0_2 messageFlow;
        s3.b.j(svgContent, "svgContent");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.DiagramFullscreenOpened(svgContent));
    }

    @JavascriptInterface
    public final void onDiagramLongPressed(String svgContent) {
        a6.b0_2 messageFlow;
        s3.b.j(svgContent, "svgContent");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.DiagramLongPressed(svgContent));
    }

    @JavascriptInterface
    public final void onFindResult(int i, int i2) {
        a6.b0_2 messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.FindResult(i, i2));
    }

    @JavascriptInterface
    public final void onFullscreenStateChanged(boolean z) {
        a6.b0_2 messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.FullscreenStateChanged(z));
        // Reads the flow's subscription count, creating its holder on first access.
        b6.b sharedFlow = this.this$0.commandFlow;
        b6.x_2 subscriptionCount;
        synchronized (sharedFlow) {
            subscriptionCount = sharedFlow.o;
            if (subscriptionCount == null) {
                int count = sharedFlow.m;
                subscriptionCount = new b6.x_2(1, Integer.MAX_VALUE, 2);
                subscriptionCount.b(count);
                sharedFlow.o = subscriptionCount;
            }
        }
        // The value is read and converted to text, but the result is discarded.
        Objects.toString(subscriptionCount.getValue());
    }

    @JavascriptInterface
    public final void onHeadingClicked(String anchorId) {
        a6.b0_2 messageFlow;
        s3.b.j(anchorId, "anchorId");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.HeadingClicked(anchorId));
    }

    @JavascriptInterface
    public final void onImageClicked(String src) {
        a6.b0_2 messageFlow;
        s3.b.j(src, "src");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.ImageClicked(src));
    }

    @JavascriptInterface
    public final void onLinkClicked(String url) {
        a6.b0_2 messageFlow;
        s3.b.j(url, "url");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.LinkClicked(url));
    }

    @JavascriptInterface
    public final void onRenderComplete(String metadataJson) {
        a6.b0_2 messageFlow;
        s3.b.j(metadataJson, "metadataJson");
        try {
            // Any missing or mistyped field makes the JSON parse throw, and the page then gets a
            // RenderError in place of RenderComplete.
            JSONObject jSONObject = new JSONObject(metadataJson);
            DocumentMetadata documentMetadata = new DocumentMetadata(jSONObject.getString("title"), jSONObject.getInt("headingCount"), jSONObject.getInt("imageCount"), jSONObject.getInt("mermaidDiagramCount"), jSONObject.getInt("wordCount"), jSONObject.getInt("estimatedReadingTime"));
            messageFlow = this.this$0.commandFlow;
            messageFlow.b(new WebViewMessage.RenderComplete(documentMetadata));
        } catch (Exception e) {
            a6.b0_2 messageFlow2 = this.this$0.commandFlow;
            messageFlow2.b(new WebViewMessage.RenderError(a2.a_2.D("Failed to parse metadata: ", e.getMessage())));
        }
    }

    @JavascriptInterface
    public final void onRenderError(String error) {
        a6.b0_2 messageFlow;
        s3.b.j(error, "error");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.RenderError(error));
    }

    @JavascriptInterface
    public final void onScrollPercentChanged(float f) {
        a6.b0_2 messageFlow;
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.ScrollPercentChanged(f));
    }

    @JavascriptInterface
    public final void onScrollPosition(int i) {
    }

    @JavascriptInterface
    public final void onTextSelectionBookmark(String selectedText, String str, String str2, String str3, String str4, float f) {
        a6.b0_2 messageFlow;
        s3.b.j(selectedText, "selectedText");
        messageFlow = this.this$0.commandFlow;
        messageFlow.b(new WebViewMessage.TextSelectionBookmarkRequested(selectedText, str, str2, str3, str4, f));
    }

    @JavascriptInterface
    public final void onTextSelectionChanged(String hasSelectionStr) {
        a6.b0_2 messageFlow;
        s3.b.j(hasSelectionStr, "hasSelectionStr");
        messageFlow = this.this$0.commandFlow;
        // Only the exact string "true" counts as a selection; "TRUE" or "1" mean none.
        messageFlow.b(new WebViewMessage.TextSelectionChanged(s3.b.c(hasSelectionStr, "true")));
    }
}
