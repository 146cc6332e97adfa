/*
 * DiffUtil callback for BookmarkEntry lists. Rows are matched by id, and a matched row is rebound
 * only when the two entries differ by equals.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.BookmarkEntry;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        BookmarkEntry entry = (BookmarkEntry) obj;
        BookmarkEntry entry2 = (BookmarkEntry) obj2;
        Intrinsics.checkNotNullParameter(entry, "oldItem");
        Intrinsics.checkNotNullParameter(entry2, "newItem");
        // Any field that differs under BookmarkEntry.equals causes a rebind.
        return Intrinsics.areEqual(entry, entry2);
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        BookmarkEntry entry = (BookmarkEntry) obj;
        BookmarkEntry entry2 = (BookmarkEntry) obj2;
        Intrinsics.checkNotNullParameter(entry, "oldItem");
        Intrinsics.checkNotNullParameter(entry2, "newItem");
        // Intrinsics.areEqual treats two null ids as the same item.
        return Intrinsics.areEqual(entry.getId(), entry2.getId());
    }
}
