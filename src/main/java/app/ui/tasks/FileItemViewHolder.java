/*
 * Holds the views of one starred-file row, together with the owning adapter. The views are looked
 * up by id once, when the holder is created, so binding does not have to search the layout again.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.R;

import kotlinx.coroutines.Job;

public final class FileItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView fileNameView;
    public final TextView providerView;
    public final ImageButton optionsButton;
    public final ImageView providerBadge;

    public final ImageView thumbnailView;

    /**
     * This field holds a Job, not a data item. It is mutable and not set here, so it stays null
     * until it is assigned from outside.
     */
    public Job boundItem;

    public final StarredFilesAdapter adapter;

    public FileItemViewHolder(StarredFilesAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        View findViewById = view.findViewById(R.id.tvFileName);
        this.fileNameView = (TextView) findViewById;
        View findViewById2 = view.findViewById(R.id.tvProvider);
        this.providerView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.btnOptions);
        this.optionsButton = (ImageButton) findViewById3;
        // The generic findViewById infers ImageView from the field type, so no cast is needed.
        this.providerBadge = view.findViewById(R.id.ivProviderBadge);
        this.thumbnailView = view.findViewById(R.id.thumbnailImageView);
    }
}
