/*
 * Produces thumbnails. loadThumbnail hands work to a ThumbnailGenerator on the default dispatcher,
 * and runOnMain and runOnIo run text and PDF renderers on the main and IO dispatchers.
 * renderPdfFirstPage draws a PDF's first page into a bitmap bounded by 400 by 225
 * density-independent units. A three-permit semaphore is kept in renderPermits.
 */
package app.cloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.sync.SemaphoreKt;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.sync.Semaphore;

public final class ThumbnailGenerator2 implements StorageBackend {
    /**
     * The limits are in dp and have a 16:9 ratio; renderPdfFirstPage multiplies them by the
     * display density.
     */
    private static final float MAX_WIDTH  = 400f;
    private static final float MAX_HEIGHT = 225f;

    public final Context      context;
    public final CacheBackend source;
    public final Semaphore    renderPermits;

    public ThumbnailGenerator2(Context context, AssetReader assetReader,
                               CacheBackend source) {
        this.context = context;
        this.source  = source;
        // The scope and the map are created but not kept.
        CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(SupervisorKt.SupervisorJob(null)));
        new ConcurrentHashMap<>();
        // Three permits, none taken at the start.
        this.renderPermits = SemaphoreKt.Semaphore(3, 0);
    }

    public static Object runOnMain(ThumbnailGenerator2 generator, String text, Continuation $completion) {
        return BuildersKt.withContext(Dispatchers.getMain(), new TextThumbnailRenderer(text, null), $completion);
    }

    public static Object runOnIo(Uri uri, ThumbnailGenerator2 generator, Continuation $completion) {
        return BuildersKt.withContext(Dispatchers.getIO(), new PdfThumbnailGenerator(uri, generator, null), $completion);
    }

    public static Bitmap renderPdfFirstPage(ThumbnailGenerator2 generator, ParcelFileDescriptor pfd) {
        try {
            final PdfRenderer renderer = new PdfRenderer(pfd);
            // An empty document yields null after closing the renderer, so no zero-sized bitmap is
            // created.
            if (renderer.getPageCount() == 0) { renderer.close(); return null; }

            PdfRenderer.Page page = renderer.openPage(0);
            float displayDensity = generator.context.getResources().getDisplayMetrics().density;
            // Takes the smaller of the two scales, so the page fits both limits and keeps its
            // aspect ratio. At density 2, a 612 by 792 page gives min(800/612, 450/792), about
            // 0.568, for a bitmap of about 347 by 450.
            float scaleToFit = Math.min(
                    MAX_WIDTH  * displayDensity / page.getWidth(),
                    MAX_HEIGHT * displayDensity / page.getHeight());
            Bitmap bmp = Bitmap.createBitmap(
                    (int) (page.getWidth()  * scaleToFit),
                    (int) (page.getHeight() * scaleToFit),
                    Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(...)");
            // The page renders onto a white fill, so parts the PDF leaves transparent show as
            // white.
            new Canvas(bmp).drawColor(0xFFFFFFFF);
            page.render(bmp, null, null,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            renderer.close();
            return bmp;
        } catch (Exception e) {
            // Any failure is logged and mapped to null rather than thrown, so callers test for
            // null.
            Log.e("ThumbnailGenerator",
                    "renderPdfFromDescriptor: failed \u2014 "
                    + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public Object loadThumbnail(
            final Uri    uri,
            final String filename,
            Continuation<? super Bitmap> $completion) {
        // Each call builds a new ThumbnailGenerator for the given uri and filename and suspends
        // until its generate result comes back.
        return BuildersKt.withContext(Dispatchers.getDefault(), (scope, cont) -> new ThumbnailGenerator(this, uri, filename).generate(cont), $completion);
    }
}
