/*
 * Handles clicks on bookmark rows, with one class serving two buttons chosen by mode. Mode 0
 * passes the row's bookmark to the adapter's onDeleteClick callback, and any other mode passes it
 * to onItemClick. The entry is looked up at click time from the holder's current position, not
 * fixed when the listener is created, so it follows list changes.
 */
package app.ui.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.drasabex.app.data.BookmarkEntry;

import kotlin.jvm.internal.Intrinsics;

public final class BookmarkClickListener implements View.OnClickListener {
    /**
     * 0 selects delete; every other value selects the item click.
     */
    public final int mode;
    public final ViewHolder owner;
    public final BookmarkAdapter adapter;

    public BookmarkClickListener(ViewHolder viewHolder, BookmarkAdapter bookmarkAdapter, int i) {
        this.mode = i;
        this.owner = viewHolder;
        this.adapter = bookmarkAdapter;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        BookmarkAdapter bookmarkAdapter = this.adapter;
        RecyclerView.ViewHolder viewHolder = this.owner;
        switch (i) {
            case 0: {
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                Intrinsics.checkNotNullParameter(bookmarkAdapter, "this$1");
                // The position is -1 (NO_POSITION) while the holder is not bound to an adapter
                // position, for example during removal. The click is then dropped rather than
                // indexing the list with -1.
                int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    BookmarkEntry item = (BookmarkEntry) bookmarkAdapter.getCurrentList().get(bindingAdapterPosition);
                    Intrinsics.checkNotNullExpressionValue(item, "access$getItem(...)");
                    bookmarkAdapter.onDeleteClick.invoke(item);
                }
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                Intrinsics.checkNotNullParameter(bookmarkAdapter, "this$1");
                int bindingAdapterPosition = viewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    BookmarkEntry item = (BookmarkEntry) bookmarkAdapter.getCurrentList().get(bindingAdapterPosition);
                    Intrinsics.checkNotNullExpressionValue(item, "access$getItem(...)");
                    bookmarkAdapter.onItemClick.invoke(item);
                }
                return;
            }
        }
    }
}
