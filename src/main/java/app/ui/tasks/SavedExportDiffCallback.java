/*
 * DiffUtil callback for SavedExportItem lists. Items with equal URIs count as the same entry, and
 * a matched entry is rebound only when equals reports a difference.
 */
package app.ui.tasks;

import androidx.recyclerview.widget.DiffUtil;

import com.drasabex.app.data.SavedExportItem;

import kotlin.jvm.internal.Intrinsics;

public final class SavedExportDiffCallback extends DiffUtil.ItemCallback<SavedExportItem> {
    @Override
    public final boolean areContentsTheSame(SavedExportItem obj, SavedExportItem obj2) {
        SavedExportItem savedExportItem = (SavedExportItem) obj;
        SavedExportItem savedExportItem2 = (SavedExportItem) obj2;
        Intrinsics.checkNotNullParameter(savedExportItem, "a");
        Intrinsics.checkNotNullParameter(savedExportItem2, "b");
        // Full equality is consulted only for pairs already matched by URI.
        return Intrinsics.areEqual(savedExportItem, savedExportItem2);
    }

    @Override
    public final boolean areItemsTheSame(SavedExportItem obj, SavedExportItem obj2) {
        SavedExportItem savedExportItem = (SavedExportItem) obj;
        SavedExportItem savedExportItem2 = (SavedExportItem) obj2;
        Intrinsics.checkNotNullParameter(savedExportItem, "a");
        Intrinsics.checkNotNullParameter(savedExportItem2, "b");
        // Intrinsics.areEqual treats two null URIs as equal, so entries without a URI match each
        // other.
        return Intrinsics.areEqual(savedExportItem.getUri(), savedExportItem2.getUri());
    }
}
