/*
 * Grid cell holder for the exports list. It looks up its thumbnail, icon, name, date, size,
 * overflow button and icon background views once, so binding code can reuse them without searching
 * again. Each holder also gets its own coroutine scope and a slot for the job that loads its
 * thumbnail.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import a0.CoroutineLauncher;
import app.heap.HolderScope;
import app.heap.MainDispatcherHolder;
import d6.SharedScheduler;
import x5.BackgroundJob;
import x5.DispatcherHolder;

public final class ExportGridViewHolder extends RecyclerView.ViewHolder {
    public final ExportsAdapter adapter;
    public final ImageButton exportGridOverflow;
    public final TextView exportGridSize;
    public final View exportIconBg;
    public final ImageView ivExportGridIcon;
    public final ImageView ivExportGridThumbnail;
    public final HolderScope scope;
    /**
     * Mutable, unlike the other fields, so the job started for the current item can be stored and
     * replaced when the holder is rebound. It stays null until assigned.
     */
    public BackgroundJob thumbnailJob;
    public final TextView tvExportGridDate;
    public final TextView tvExportGridName;

    public ExportGridViewHolder(ExportsAdapter exportsAdapter, View view) {
        super(view);
        this.adapter = exportsAdapter;
        View findViewById = view.findViewById(R.id.ivExportGridThumbnail);
        // The casts assume the view types in the layout; a mismatch throws ClassCastException
        // here, when the holder is created.
        this.ivExportGridThumbnail = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.ivExportGridIcon);
        this.ivExportGridIcon = (ImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.tvExportGridName);
        this.tvExportGridName = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.tvExportGridDate);
        this.tvExportGridDate = (TextView) findViewById4;
        View findViewById5 = view.findViewById(R.id.tvExportGridSize);
        this.exportGridSize = (TextView) findViewById5;
        View findViewById6 = view.findViewById(R.id.btnExportGridOverflow);
        this.exportGridOverflow = (ImageButton) findViewById6;
        View findViewById7 = view.findViewById(R.id.exportGridIconBg);
        this.exportIconBg = findViewById7;
        SharedScheduler defaultDispatcher = DispatcherHolder.defaultDispatcher;
        // Builds the scope from the main dispatcher plus a job from createSupervisorJob, so work
        // launched in it runs on the main thread, where views can be touched.
        this.scope = CoroutineLauncher.createScope(MainDispatcherHolder.main.plus(CoroutineLauncher.createSupervisorJob()));
    }
}
