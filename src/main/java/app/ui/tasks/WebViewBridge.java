/*
 * Methods exposed to page JavaScript through JavascriptInterface. Such calls arrive on a
 * background thread, so each method posts its work to the main looper before the WebView or the
 * dialog is touched.
 */
package app.ui.tasks;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewBridge {
    public final DiagramDialog handler;
    public final WebView webView;

    public WebViewBridge(WebView webView, DiagramDialog handler) {
        this.handler = handler;
        this.webView = webView;
    }

    @JavascriptInterface
    public final void deliverError(String error) {
        // A null argument from the page throws here, before anything is posted.
        Intrinsics.checkNotNullParameter(error, "message");
        new Handler(Looper.getMainLooper()).post(new androidx.constraintlayout.motion.widget.a_2(26, error, this.webView));
    }

    @JavascriptInterface
    public final void deliverImageData(String str) {
        Intrinsics.checkNotNullParameter(str, "base64");
        new Handler(Looper.getMainLooper()).post(new androidx.room.e_2(str, this.handler, this.webView));
    }
}
