package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.StarredFileEntry;

/** A starred row's clicks: kind 0 is a tap on the row (open), kind 1 its options button (menu). */
public final class StarredFileClickListener implements View.OnClickListener {
    public final StarredFilesAdapter adapter;
    public final StarredFileEntry entry;
    public final CloudFileViewHolder holder;
    public final int kind;

    public StarredFileClickListener(StarredFilesAdapter adapter, StarredFileEntry entry, CloudFileViewHolder holder, int kind) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            // A tap on the row passes the whole item view to the click handler.
            adapter.onItemClick.invoke(entry, holder.itemView);
        } else {
            // Any kind other than 0 acts as the options button. It reuses the long-click handler
            // but passes the button rather than the row.
            adapter.onItemLongClick.invoke(entry, holder.optionsButton);
        }
    }
}
