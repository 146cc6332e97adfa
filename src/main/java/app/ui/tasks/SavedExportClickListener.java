/*
 * Click listener for saved-export rows that passes the bound item and the row's root view to the
 * adapter's onItemClick. The item is fixed when the listener is created, not looked up by position
 * at click time. Mode 0 expects an ExportGridViewHolder and any other mode a ListViewHolder; both
 * branches then make the same call, so mode only decides the cast.
 */
package app.ui.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.data.SavedExportItem;

import kotlin.jvm.internal.Intrinsics;

public final class SavedExportClickListener implements View.OnClickListener {
    public final int mode;
    public final RecyclerView.ViewHolder holder;
    public final SavedExportItem item;
    public final ExportsAdapter owner;

    public SavedExportClickListener(ExportsAdapter exportsAdapter, SavedExportItem savedExportItem, RecyclerView.ViewHolder viewHolder, int i) {
        this.mode = i;
        this.owner = exportsAdapter;
        this.item = savedExportItem;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        RecyclerView.ViewHolder viewHolder = this.holder;
        SavedExportItem savedExportItem = this.item;
        ExportsAdapter exportsAdapter = this.owner;
        switch (i) {
            case 0: {
                // A holder of the other type throws ClassCastException here, so the mode must
                // match the holder's layout.
                RecyclerView.ViewHolder gridHolder = (ExportGridViewHolder) viewHolder;
                Intrinsics.checkNotNullParameter(exportsAdapter, "this$0");
                Intrinsics.checkNotNullParameter(savedExportItem, "$item");
                Intrinsics.checkNotNullParameter(gridHolder, "this$1");
                View itemView = gridHolder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                // Passing itemView gives the callback the exact row view that was tapped,
                // alongside its item.
                exportsAdapter.onItemClick.invoke(savedExportItem, itemView);
                return;
            }
            default: {
                RecyclerView.ViewHolder listViewHolder = (ListViewHolder) viewHolder;
                int initial = ListViewHolder.INITIAL_INT;
                Intrinsics.checkNotNullParameter(exportsAdapter, "this$0");
                Intrinsics.checkNotNullParameter(savedExportItem, "$item");
                Intrinsics.checkNotNullParameter(listViewHolder, "this$1");
                View itemView = listViewHolder.itemView;
                Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
                exportsAdapter.onItemClick.invoke(savedExportItem, itemView);
                return;
            }
        }
    }
}
