/*
 * Tells the list differ how to compare table-of-contents entries: identity by anchorId, contents
 * by full equality.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.TOCEntry;

import kotlin.jvm.internal.Intrinsics;

public final class TocDiffCallback extends DiffUtil.ItemCallback<TOCEntry> {
    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areContentsTheSame(TOCEntry obj, TOCEntry obj2) {
        TOCEntry oldItem = (TOCEntry) obj;
        TOCEntry newItem = (TOCEntry) obj2;
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override // androidx.recyclerview.widget.DiffUtil.ItemCallback
    public final boolean areItemsTheSame(TOCEntry obj, TOCEntry obj2) {
        TOCEntry oldItem = (TOCEntry) obj;
        TOCEntry newItem = (TOCEntry) obj2;
        // An entry that keeps its anchorId but changes other fields is rebound in place rather
        // than removed and reinserted. Two entries with null anchorIds count as the same item.
        return Intrinsics.areEqual(oldItem.getAnchorId(), newItem.getAnchorId());
    }
}
