/*
 * Renders a WebView that is not on screen into a bitmap of a set size over a solid background, and
 * hands the bitmap to DiagramDialog.saveImage. It then destroys the WebView, so each instance is
 * good for only one run.
 */
package app.ui.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public final class OffscreenDiagramCapture implements Runnable {

    public final WebView webView;
    public final int width;
    public final int height;
    public final int backgroundColor;
    public final DiagramDialog dialog;

    public OffscreenDiagramCapture(WebView webView, int i, int i2, int i3, DiagramDialog diagramDialog) {
        this.webView = webView;
        this.width = i;
        this.height = i2;
        this.backgroundColor = i3;
        this.dialog = diagramDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.width;
        int i2 = this.height;
        int i3 = this.backgroundColor;
        WebView webView = this.webView;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "$view");
        DiagramDialog diagramDialog = this.dialog;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diagramDialog, "this$0");
        try {
            try {
                // 1073741824 is View.MeasureSpec.EXACTLY, so the view is laid out at exactly width
                // by height, whatever size its content asks for.
                webView.measure(View.MeasureSpec.makeMeasureSpec(i, 1073741824), View.MeasureSpec.makeMeasureSpec(i2, 1073741824));
                webView.layout(0, 0, i, i2);
                // ARGB_8888 takes 4 bytes per pixel, so 1080 by 2000 needs 8,640,000 bytes. A
                // width or height of 0 makes createBitmap throw, which ends in the error toast.
                Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
                Canvas canvas = new Canvas(createBitmap);
                // The background is painted first, so transparent parts of the page show this
                // color in the saved image.
                canvas.drawColor(i3);
                webView.draw(canvas);
                DiagramDialog.saveImage(diagramDialog, createBitmap, diagramDialog.exporting);
                createBitmap.recycle();
            } catch (Exception e) {
                Log.e("DiagramExport", "Offscreen capture error", e);
                Toast.makeText(diagramDialog.getContext(), "Error saving diagram: " + e.getMessage(), 0).show();
            }
        } finally {
            webView.destroy();
        }
    }
}
