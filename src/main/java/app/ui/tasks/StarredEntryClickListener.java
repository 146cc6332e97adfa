/*
 * Click listener for a starred-file row: kind 0 passes the entry and the row's item view to the
 * adapter's click callback, and any other kind passes the entry and the holder's options button to
 * the adapter's long-click callback.
 */
package app.ui.tasks;

import android.view.View;
import android.widget.ImageButton;

import com.drasabex.app.data.StarredFileEntry;

public final class StarredEntryClickListener implements View.OnClickListener {
   public final int kind;
   public final StarredFilesAdapter adapter;
   public final StarredFileEntry entry;
   public final FileItemViewHolder holder;

   public StarredEntryClickListener(StarredFilesAdapter adapter, StarredFileEntry entry, FileItemViewHolder holder, int kind) {
      this.kind = kind;
      this.adapter = adapter;
      this.entry = entry;
      this.holder = holder;
   }

   @Override
   public void onClick(View v) {
      int kind = this.kind;
      FileItemViewHolder holder = this.holder;
      StarredFileEntry entry = this.entry;
      StarredFilesAdapter adapter = this.adapter;
      // The clicked view v is not used; the view handed on is always taken from the holder.
      switch (kind) {
         case 0: {
            View itemView = holder.itemView;
            adapter.onItemClick.invoke(entry, itemView);
            return;
         }
         default: {
            ImageButton actionButton = holder.optionsButton;
            adapter.onItemLongClick.invoke(entry, actionButton);
            return;
         }
      }
   }
}
