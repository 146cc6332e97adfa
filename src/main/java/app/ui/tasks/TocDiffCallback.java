package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.TOCEntry;

import s3.Checks;

/**
 * Diffs table-of-contents rows: identity is the anchor id, content is full entry equality.
 */
public final class TocDiffCallback extends DiffUtil.ItemCallback {
    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        TOCEntry oldItem = (TOCEntry) obj;
        TOCEntry newItem = (TOCEntry) obj2;
        return Checks.equal(oldItem, newItem);
    }

    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        TOCEntry oldItem = (TOCEntry) obj;
        TOCEntry newItem = (TOCEntry) obj2;
        // Two entries with the same anchor are treated as one row even if their text changed; the
        // content check then decides whether it rebinds.
        return Checks.equal(oldItem.getAnchorId(), newItem.getAnchorId());
    }
}
