/*
 * Wraps a heading-picker item binding and sends taps on the row and on its button to the adapter
 * through TocItemClickListener, with kind 0 for the row and kind 1 for the button.
 */
package app.ui.tasks;

import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.drasabex.app.databinding.ItemHeadingPickerBinding;

public final class ClickableItemViewHolder extends RecyclerView.ViewHolder {
    public final ItemHeadingPickerBinding binding;

    public ClickableItemViewHolder(TocAdapter2 adapter, ItemHeadingPickerBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        binding.getRoot().setOnClickListener(new TocItemClickListener(this, adapter, 0));
        ((ImageButton) binding.button).setOnClickListener(new TocItemClickListener(this, adapter, 1));
    }
}
