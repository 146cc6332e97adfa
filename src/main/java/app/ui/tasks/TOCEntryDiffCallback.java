/*
 * Tells DiffUtil how to compare table-of-contents entries. Two entries are the same item when
 * their anchor ids are equal, and they have the same contents only when the entries are equal as a
 * whole.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.TOCEntry;

public final class TOCEntryDiffCallback extends DiffUtil.ItemCallback<TOCEntry> {
    @Override
    public final boolean areContentsTheSame(TOCEntry oldObject, TOCEntry newObject) {
        TOCEntry oldItem = (TOCEntry) oldObject;
        TOCEntry newItem = (TOCEntry) newObject;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newItem, "newItem");
        return kotlin.jvm.internal.Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(TOCEntry oldObject, TOCEntry newObject) {
        TOCEntry oldItem = (TOCEntry) oldObject;
        TOCEntry newItem = (TOCEntry) newObject;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newItem, "newItem");
        // When anchors match but other fields differ, the row is reported as changed rather than
        // removed and reinserted.
        return kotlin.jvm.internal.Intrinsics.areEqual(oldItem.getAnchorId(), newItem.getAnchorId());
    }
}
