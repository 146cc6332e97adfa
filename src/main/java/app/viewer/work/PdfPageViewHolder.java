/*
 * Holds one PDF page row: the ImageView found by id pdfPageImage, the adapter that created it, and
 * the job currently rendering its page.
 */
package app.viewer.work;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import kotlinx.coroutines.Job;

public final class PdfPageViewHolder extends RecyclerView.ViewHolder {
    public static final int $stable = 0;

    public final ImageView pageImage;
    public final PdfPageAdapter adapter;
    /**
     * Null until the adapter binds a page missing from the cache; the adapter cancels it on rebind
     * and on recycle.
     */
    public Job renderJob;

    public PdfPageViewHolder(PdfPageAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.pdfPageImage);
        this.pageImage = (ImageView) findViewById;
    }
}
