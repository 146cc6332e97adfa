/*
 * Lets page JavaScript call close(); bridge calls arrive off the main thread, so the
 * DialogRunnable is posted to the WebView's UI thread.
 */
package app.ui.tasks;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public final class JsBridge {
    public final WebView webView;
    public final DiagramDialog host;

    public JsBridge(WebView webView, DiagramDialog host) {
        this.webView = webView;
        this.host = host;
    }

    @JavascriptInterface
    public final void close() {
        DialogRunnable dialogRunnable = new DialogRunnable(this.host, 0);
        webView.post(dialogRunnable);
    }
}
