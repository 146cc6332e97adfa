/*
 * Holds the views of one row in the starred-files list so binding code can reach them without
 * repeated lookups. The constructor resolves each child once from the inflated row view.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

public final class CloudFileViewHolder extends RecyclerView.ViewHolder {
    public final StarredFilesAdapter adapter;
    public final TextView fileName;
    public final ImageButton optionsButton;
    public final TextView provider;
    /**
     * Starts null and is assigned only from outside this class. It holds whatever coroutine job is
     * tied to this row.
     */
    public Job loadJob;
    public final ImageView driveIcon;
    public final ImageView thumbnail;

    public CloudFileViewHolder(StarredFilesAdapter starredFilesAdapter, View view) {
        super(view);
        this.adapter = starredFilesAdapter;
        View fileNameView = view.findViewById(R.id.tvFileName);
        Intrinsics.checkNotNullExpressionValue(fileNameView, "findViewById(...)");
        this.fileName = (TextView) fileNameView;
        View providerView = view.findViewById(R.id.tvProvider);
        Intrinsics.checkNotNullExpressionValue(providerView, "findViewById(...)");
        this.provider = (TextView) providerView;
        View optionsView = view.findViewById(R.id.btnOptions);
        Intrinsics.checkNotNullExpressionValue(optionsView, "findViewById(...)");
        this.optionsButton = (ImageButton) optionsView;
        // Unlike the three views above, these two lookups are not null-checked. A row layout that
        // lacks them leaves these fields null instead of failing here.
        this.driveIcon = (ImageView) view.findViewById(R.id.driveIndicatorIcon);
        this.thumbnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
    }
}
