/*
 * Starts an offscreen diagram capture once a WebView has finished loading, passing along three int
 * values and the DiagramDialog supplied at construction.
 */
package app.ui.tasks;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageFinishedClient extends WebViewClient {
    public final int first;
    public final int second;
    public final int third;
    public final DiagramDialog dialog;

    public PageFinishedClient(int first, int second, int third, DiagramDialog dialog) {
        super();
        this.first = first;
        this.second = second;
        this.third = third;
        this.dialog = dialog;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        // The capture is posted to the main thread's Looper and runs 800 ms after the finish
        // callback, not immediately.
        new Handler(Looper.getMainLooper()).postDelayed(
                new OffscreenDiagramCapture(view, first, second, third, dialog), 800L);
    }
}
