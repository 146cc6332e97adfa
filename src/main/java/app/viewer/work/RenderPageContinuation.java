/*
 * Renders one page of the adapter's PdfRenderer into a new bitmap sized from the holder's screen
 * width, as a coroutine body. It returns the bitmap, or null when the renderer is missing, the
 * index is past the last page, or rendering throws. Work runs under a lock on the renderer, so
 * coroutines rendering different pages open them one after another. Nothing suspends, so one
 * invokeSuspend call produces the result.
 */
package app.viewer.work;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RenderPageContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PdfPageAdapter adapter;
    public final PdfPageViewHolder holder;
    public final int pageIndex;

    public RenderPageContinuation(int pageIndex, PdfPageViewHolder holder, PdfPageAdapter adapter, Continuation continuation) {
        super(2, continuation);
        this.adapter = adapter;
        this.pageIndex = pageIndex;
        this.holder = holder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RenderPageContinuation(this.pageIndex, this.holder, this.adapter, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RenderPageContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure($result);
        PdfRenderer renderer = this.adapter.renderer;
        // Null here covers an adapter whose PDF could not be opened.
        if (renderer == null) {
            return null;
        }
        if (this.pageIndex >= renderer.getPageCount()) {
            return null;
        }
        int pageIndex = this.pageIndex;
        RecyclerView.ViewHolder holder = this.holder;
        // PdfRenderer allows only one open page at a time
        synchronized (renderer) {
            PdfRenderer.Page pdfPage = null;
            try {
                pdfPage = renderer.openPage(pageIndex);
                // Render at 1.5x the screen width, keeping the page's aspect ratio
                int width = (int) (holder.itemView.getResources().getDisplayMetrics().widthPixels * 1.5F);
                // Example: widthPixels 1080 gives width 1620; a 612 by 792 page gives height (int)
                // (1620 * 1.294) = 2096.
                Bitmap bitmap = Bitmap.createBitmap(width,
                        (int) (width * ((float) pdfPage.getHeight() / pdfPage.getWidth())),
                        Bitmap.Config.ARGB_8888);
                // Fills with -1, opaque white in ARGB, so areas the page leaves transparent show
                // as white.
                bitmap.eraseColor(-1);
                // With no clip and no transform the whole page is scaled to fill the bitmap; mode
                // 1 is PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY.
                pdfPage.render(bitmap, null, null, 1);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are printed and reported as null, the same result as a missing renderer.
                return null;
            } finally {
                // Runs inside the synchronized block, so the page is closed before another caller
                // can open one.
                if (pdfPage != null) {
                    pdfPage.close();
                }
            }
        }
    }
}
