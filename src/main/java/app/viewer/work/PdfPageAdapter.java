/*
 * Feeds a RecyclerView with one item per PDF page, each shown as a bitmap. The constructor opens a
 * PdfRenderer on the given descriptor and records its page count. Binding shows the cached bitmap
 * for that position, or clears the image and launches a coroutine in the supplied lifecycle scope
 * that calls LoadBitmapTaskKt.loadBitmap with the holder, the position and this adapter. Each
 * holder keeps its running job, and the adapter cancels it whenever the holder is rebound or
 * recycled. The bitmap cache is keyed by page index.
 */
package app.viewer.work;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import app.cloud.BitmapLruCache;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class PdfPageAdapter extends RecyclerView.Adapter {
    public final CoroutineScope scope;
    public final BitmapLruCache bitmapCache;
    /**
     * Stays null, and pageCount stays 0, when the descriptor is null or opening it throws, so
     * getItemCount returns 0 and the list is empty.
     */
    public PdfRenderer renderer;
    public int pageCount;

    public PdfPageAdapter(ParcelFileDescriptor fileDescriptor, LifecycleCoroutineScope coroutineScope) {
        super();
        this.scope = coroutineScope;
        // Cache size in kilobytes: an eighth of the maximum heap
        int maxMemory = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;
        // With a 256 MB heap: 268435456 / 1024 = 262144, and 262144 / 8 = 32768, so the cache is
        // built with 32768.
        BitmapLruCache bitmapLruCache = new BitmapLruCache(maxMemory);
        this.bitmapCache = bitmapLruCache;
        if (fileDescriptor != null) {
            try {
                this.renderer = new PdfRenderer(fileDescriptor);
                this.pageCount = this.renderer.getPageCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemCount() {
        return this.pageCount;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PdfPageViewHolder pdfPageViewHolder = (PdfPageViewHolder) viewHolder;
        Job renderJob = pdfPageViewHolder.renderJob;
        // A holder can be rebound to another page while its earlier render is still running, so
        // that job is cancelled first.
        if (renderJob != null) {
            renderJob.cancel((java.util.concurrent.CancellationException) null);
        }
        PdfPageAdapter adapter = pdfPageViewHolder.adapter;
        BitmapLruCache bitmapLruCache = adapter.bitmapCache;
        Bitmap bitmap = (Bitmap) bitmapLruCache.get(i);
        ImageView pageImage = pdfPageViewHolder.pageImage;
        // Cache hit: the page is shown at once and no coroutine is started.
        if (bitmap != null) {
            pageImage.setImageBitmap(bitmap);
            return;
        }
        // Clears the previous page's picture so a reused view is blank until the new render
        // arrives.
        pageImage.setImageBitmap((Bitmap) null);
        // The new job is stored on the holder so the next bind or recycle can cancel it.
        pdfPageViewHolder.renderJob = BuildersKt.launch(adapter.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> LoadBitmapTaskKt.loadBitmap(pdfPageViewHolder, i, adapter, continuation));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pdf_page, viewGroup, false);
        kotlin.jvm.internal.Intrinsics.checkNotNull(inflate);
        return new PdfPageViewHolder(this, inflate);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        PdfPageViewHolder pdfPageViewHolder = (PdfPageViewHolder) viewHolder;
        Job renderJob = pdfPageViewHolder.renderJob;
        if (renderJob != null) {
            renderJob.cancel((java.util.concurrent.CancellationException) null);
        }
        // Dropping the bitmap from the view leaves the cached copy as the only reference held
        // here.
        pdfPageViewHolder.pageImage.setImageBitmap((Bitmap) null);
        super.onViewRecycled(pdfPageViewHolder);
    }
}
