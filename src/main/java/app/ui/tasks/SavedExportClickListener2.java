/*
 * Opens the item menu for one saved export. Modes 0 and 1 do the same thing, anchoring
 * ExportsAdapter.showItemMenu at the clicked view, and any other mode does nothing.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.SavedExportItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Listener for saved export click
 */
public final class SavedExportClickListener2 implements View.OnClickListener {
    public final int mode;
    public final ExportsAdapter owner;
    public final SavedExportItem item;

    public SavedExportClickListener2(ExportsAdapter owner, SavedExportItem item, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(item, "$item");
                // A null view throws NullPointerException before the menu is shown.
                Intrinsics.checkNotNull(view);
                ExportsAdapter.showItemMenu(view, item, owner);
                break;
            case 1:
                int i = ExportViewHolder.INITIAL_INT;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(item, "$item");
                Intrinsics.checkNotNull(view);
                ExportsAdapter.showItemMenu(view, item, owner);
                break;
        }
    }
}
