/*
 * WebViewClient that, once a page finishes loading, posts an HtmlCaptureTask on the view. The task
 * draws a 1080 by 1080 snapshot after 800 ms and resumes the continuation with it.
 */
package app.ui.tasks;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import android.graphics.Bitmap;

import kotlinx.coroutines.CancellableContinuation;

public final class HtmlCaptureWebViewClient extends WebViewClient {
    public final FrameLayout container;

    public final CancellableContinuation<Bitmap> callback;

    public HtmlCaptureWebViewClient(FrameLayout frameLayout, CancellableContinuation<Bitmap> pendingResult) {
        super();
        this.container = frameLayout;
        this.callback = pendingResult;
    }

    @Override
    public final void onPageFinished(WebView view, String str) {
        // Gives the page a moment to render before it is captured.
        view.postDelayed(new HtmlCaptureTask(1080, 1080, view, this.container, this.callback), 800L);

    }
}
