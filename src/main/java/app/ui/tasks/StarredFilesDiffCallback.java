/*
 * Lets DiffUtil compare two lists of StarredFileEntry. Rows are the same item when their Uris are
 * equal, and their contents are the same when the Uri, name and starred time all match. Elements
 * are cast one by one, so every entry in both lists must be a StarredFileEntry.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.StarredFileEntry;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StarredFilesDiffCallback extends DiffUtil.Callback {

    public final List oldList;

    public final List newList;

    public StarredFilesDiffCallback(List list, List list2) {
        this.oldList = list;
        this.newList = list2;
    }

    @Override
    public final boolean areContentsTheSame(int n, int n1) {
        StarredFileEntry starredFileEntry = (StarredFileEntry) this.oldList.get(n);
        StarredFileEntry starredFileEntry2 = (StarredFileEntry) this.newList.get(n1);
        // A rename or a re-star of the same Uri counts as a content change, so DiffUtil reports
        // that row as changed rather than as removed and added.
        return Intrinsics.areEqual(starredFileEntry.getUri(), starredFileEntry2.getUri()) && Intrinsics.areEqual(starredFileEntry.getName(), starredFileEntry2.getName()) && starredFileEntry.getStarredAt() == starredFileEntry2.getStarredAt();
    }

    @Override
    public final boolean areItemsTheSame(int n, int n1) {
        StarredFileEntry starredFileEntry = (StarredFileEntry) this.oldList.get(n);
        StarredFileEntry starredFileEntry2 = (StarredFileEntry) this.newList.get(n1);
        return Intrinsics.areEqual(starredFileEntry.getUri(), starredFileEntry2.getUri());
    }

    @Override
    public final int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public final int getOldListSize() {
        return this.oldList.size();
    }
}
