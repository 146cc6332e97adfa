/*
 * Caches the child views of one row in the exports list and gives each row its own coroutine scope
 * for work tied to that row. The constructor looks up every child once and fails immediately if
 * any is missing, so binding code can use the fields without null checks. The scope and the
 * loadJob field are for row-level background work, such as the thumbnail load in ThumbnailDecoder.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.drasabex.app.R;

import a0.CoroutineLauncher;
import app.heap.ContextScope;
import app.heap.MainDispatcherLoader;
import d6.DefaultScheduler;
import s3.Intrinsics;
import x5.Dispatchers;
import x5.Job;

public final class ListViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE = 0;
    public final ExportsAdapter adapter;
    public final ImageView icon;
    public final TextView fileDate;
    public final TextView fileName;
    public final TextView fileSize;
    public final TextView fileType;
    public final MaterialCardView iconBadge;
    public final ImageButton overflowButton;
    public final ContextScope scope;
    public final ImageView thumbnail;
    /**
     * Starts null and is set from outside this class to the job most recently started for this
     * row.
     */
    public Job loadJob;

    public ListViewHolder(ExportsAdapter exportsAdapter, View view) {
        super(view);
        this.adapter = exportsAdapter;
        View iconView = view.findViewById(R.id.ivFileIcon);
        Intrinsics.checkNotNullExpressionValue(iconView, "findViewById(...)");
        this.icon = (ImageView) iconView;
        View thumbnailView = view.findViewById(R.id.ivListThumbnail);
        Intrinsics.checkNotNullExpressionValue(thumbnailView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbnailView;
        View fileNameView = view.findViewById(R.id.tvFileName);
        Intrinsics.checkNotNullExpressionValue(fileNameView, "findViewById(...)");
        this.fileName = (TextView) fileNameView;
        View fileTypeView = view.findViewById(R.id.tvFileType);
        Intrinsics.checkNotNullExpressionValue(fileTypeView, "findViewById(...)");
        this.fileType = (TextView) fileTypeView;
        View fileSizeView = view.findViewById(R.id.tvFileSize);
        Intrinsics.checkNotNullExpressionValue(fileSizeView, "findViewById(...)");
        this.fileSize = (TextView) fileSizeView;
        View fileDateView = view.findViewById(R.id.tvFileDate);
        Intrinsics.checkNotNullExpressionValue(fileDateView, "findViewById(...)");
        this.fileDate = (TextView) fileDateView;
        View overflowView = view.findViewById(R.id.btnOverflow);
        Intrinsics.checkNotNullExpressionValue(overflowView, "findViewById(...)");
        this.overflowButton = (ImageButton) overflowView;
        View iconBadgeView = view.findViewById(R.id.iconBadge);
        Intrinsics.checkNotNullExpressionValue(iconBadgeView, "findViewById(...)");
        this.iconBadge = (MaterialCardView) iconBadgeView;
        DefaultScheduler scheduler = Dispatchers.Default;
        // Builds the row's scope from the main dispatcher plus a supervisor job, so one failing
        // child does not cancel the scope's other children. Nothing in this class cancels the
        // scope.
        this.scope = CoroutineLauncher.createScope(MainDispatcherLoader.dispatcher.plus(CoroutineLauncher.supervisorJob()));
    }
}
