/*
 * Holds one bookmark row's binding and wires two BookmarkClickListener instances on the same
 * adapter: mode 0 on the whole row and mode 1 on its delete button.
 */
package app.ui.tasks;

import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import h.ItemBookmarkBinding;

/**
 * ViewHolder for a bookmark item
 */
public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public final ItemBookmarkBinding binding;

    public BookmarkViewHolder(BookmarkAdapter adapter, ItemBookmarkBinding binding) {
        // The binding's root view becomes this holder's itemView.
        super((ConstraintLayout) binding.root);
        this.binding = binding;

        ((ConstraintLayout) binding.root).setOnClickListener(new BookmarkClickListener(this, adapter, 0));
        ((ImageButton) binding.btnDelete).setOnClickListener(new BookmarkClickListener(this, adapter, 1));
    }
}
