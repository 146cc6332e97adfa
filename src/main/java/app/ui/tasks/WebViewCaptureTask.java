/*
 * Renders a web view's full content into a bitmap, encodes it as PNG, and hands the bytes to the
 * document view model for saving. It runs as a task posted by WebViewSizeCallback after the view
 * has been enlarged to its content size, and it receives both the capture size and the layout size
 * to restore. Every exit puts the original layout params back. Failures call the callback with
 * null, while success passes the callback on to SaveImageAction instead of calling it here.
 */
package app.ui.tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelKt;

import com.drasabex.app.ui.DocumentViewerFragment;
import com.drasabex.app.ui.SelectableWebView;

import java.io.ByteArrayOutputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewCaptureTask implements Runnable {
    /**
     * Capture size in pixels, matching the enlarged size the view was laid out at.
     */
    public final int height;
    /**
     * The layout param values the view had before enlarging. They may be constants such as
     * MATCH_PARENT rather than pixel counts, and they are written back unchanged.
     */
    public final int layoutHeight;
    public final int layoutWidth;
    public final Function1 callback;
    public final DocumentViewerFragment fragment;
    public final SelectableWebView webView;
    public final int width;

    public WebViewCaptureTask(int width, int height, SelectableWebView selectableWebView,
                              DocumentViewerFragment documentViewerFragment,
                              Function1 function1, int layoutWidth, int layoutHeight) {
        this.width = width;
        this.height = height;
        this.webView = selectableWebView;
        this.fragment = documentViewerFragment;
        this.callback = function1;
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
    }

    @Override
    public final void run() {
        int i = DocumentViewerFragment.INITIAL_INT;
        SelectableWebView selectableWebView = this.webView;
        Intrinsics.checkNotNullParameter(selectableWebView, "$webView");
        DocumentViewerFragment documentViewerFragment = this.fragment;
        Intrinsics.checkNotNullParameter(documentViewerFragment, "this$0");
        Function1 function1 = this.callback;
        Intrinsics.checkNotNullParameter(function1, "$callback");
        try {
            // ARGB_8888 uses four bytes per pixel, so a 1080x20000 capture needs about 86 MB. This
            // allocation is the one most likely to raise the OutOfMemoryError handled below.
            Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            Canvas canvas = new Canvas(bitmap);
            // Resetting the scroll position before drawing keeps the capture from starting partway
            // down the page.
            selectableWebView.scrollTo(0, 0);
            selectableWebView.draw(canvas);
            bitmap.getWidth();
            bitmap.getHeight();
            // The original size is restored as soon as the pixels are in the bitmap, returning the
            // view to its on-screen layout before encoding.
            ViewGroup.LayoutParams layoutParams = selectableWebView.getLayoutParams();
            layoutParams.width = this.layoutWidth;
            layoutParams.height = this.layoutHeight;
            selectableWebView.setLayoutParams(layoutParams);
            selectableWebView.requestLayout();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            DocumentViewModel viewModel = documentViewerFragment.getViewModel();
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
            viewModel.getClass();
            SaveImageAction saveImageAction = new SaveImageAction(viewModel, byteArray, function1);
            // Saving runs in the view model's scope, so it can outlive this fragment's view. The
            // bitmap can be recycled right after the launch because SaveImageAction receives only
            // the PNG byte array.
            kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> saveImageAction.run(cont));
            bitmap.recycle();
        } catch (OutOfMemoryError unused) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The user
            // is told to use the smaller visible-area mode.
            ViewGroup.LayoutParams layoutParams2 = selectableWebView.getLayoutParams();
            layoutParams2.width = this.layoutWidth;
            layoutParams2.height = this.layoutHeight;
            selectableWebView.setLayoutParams(layoutParams2);
            selectableWebView.requestLayout();
            documentViewerFragment.showSnackbar(0, "Document too large for image export. Try 'Visible Area' mode.");
            function1.invoke(null);
        } catch (Exception e) {
            ViewGroup.LayoutParams layoutParams3 = selectableWebView.getLayoutParams();
            layoutParams3.width = this.layoutWidth;
            layoutParams3.height = this.layoutHeight;
            selectableWebView.setLayoutParams(layoutParams3);
            selectableWebView.requestLayout();
            Log.e("CAPTURE", "Draw exception: " + e.getMessage(), e);
            function1.invoke(null);
        }
    }
}
