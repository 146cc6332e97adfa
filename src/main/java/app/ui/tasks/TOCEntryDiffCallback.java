package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.TOCEntry;

/**
 * Rows are matched by anchor id, and a full equals check decides whether a matched row needs
 * rebinding.
 */
public final class TOCEntryDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object oldObject, Object newObject) {
        TOCEntry oldItem = (TOCEntry) oldObject;
        TOCEntry newItem = (TOCEntry) newObject;
        s3.b.j(oldItem, "oldItem");
        s3.b.j(newItem, "newItem");
        return s3.b.c(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(Object oldObject, Object newObject) {
        TOCEntry oldItem = (TOCEntry) oldObject;
        TOCEntry newItem = (TOCEntry) newObject;
        s3.b.j(oldItem, "oldItem");
        s3.b.j(newItem, "newItem");
        return s3.b.c(oldItem.getAnchorId(), newItem.getAnchorId());
    }
}
