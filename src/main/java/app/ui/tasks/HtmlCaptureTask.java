/*
 * Snapshots a WebView into a 512 by 512 bitmap and hands it to a waiting coroutine, then removes
 * the WebView from its container and destroys it. The page is drawn at the given width and height
 * into an ARGB_8888 bitmap and scaled with filtering. The full-size bitmap is recycled unless
 * scaling returned the same object. On any exception the same cleanup runs and the continuation
 * receives null.
 */
package app.ui.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class HtmlCaptureTask implements Runnable {

    public final int width;
    public final int height;
    public final WebView webView;
    public final FrameLayout container;
    public final CancellableContinuation<Bitmap> callback;

    public HtmlCaptureTask(int n, int n1, WebView webView, FrameLayout frameLayout, CancellableContinuation<Bitmap> pendingResult) {
        this.width = n;
        this.height = n1;
        this.webView = webView;
        this.container = frameLayout;
        this.callback = pendingResult;
    }

    @Override
    public final void run() {
        try {
            Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.webView.draw(canvas);
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
            // createScaledBitmap can return the source itself when the sizes already match, and
            // recycling it in that case would destroy the result.
            if (!Intrinsics.areEqual(bitmap, bitmap2)) {
                bitmap.recycle();
            }

            this.container.removeView(this.webView);
            this.webView.destroy();
            // Resuming only while the continuation is active avoids resuming one that was already
            // cancelled.
            if (this.callback.isActive()) {
                this.callback.resume(bitmap2, null);
            }
        } catch (Exception e) {
            Log.e("SavedExportsAdapter", "HTML capture failed", e);
            this.container.removeView(this.webView);
            this.webView.destroy();
            if (this.callback.isActive()) {
                this.callback.resume(null, null);
            }
        }
    }
}
