package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import kotlinx.coroutines.Job;

/** A starred file as a grid card (item_starred_file_grid); its options button anchors the menu. */
public final class StarredFileViewHolder extends RecyclerView.ViewHolder {
    public final StarredFilesAdapter adapter;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView thumbnail;
    public final ImageView sourceIcon;
    public final ImageButton moreButton;
    public final ImageButton actionButton;
    /** The thumbnail load of the bound entry, cancelled on rebind and recycle. */
    public Job thumbnailJob;

    public StarredFileViewHolder(StarredFilesAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.title = itemView.findViewById(R.id.tvFileName);
        this.subtitle = itemView.findViewById(R.id.tvProvider);
        this.thumbnail = itemView.findViewById(R.id.thumbnailImageView);
        this.sourceIcon = itemView.findViewById(R.id.ivProviderBadge);
        this.moreButton = itemView.findViewById(R.id.btnOptions);
        this.actionButton = this.moreButton;
    }
}
