/*
 * Holder for a table-of-contents row that keeps its binding and click callback, with helpers that
 * resolve theme attributes and convert dp to pixels.
 */
package app.ui.tasks;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;
import com.drasabex.app.databinding.ItemTocBinding;

public final class ThemedViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_VALUE;
    public final ItemTocBinding binding;
    public final Function1 onItemClick;

    static {
        DEFAULT_VALUE = 0;
    }

    public ThemedViewHolder(ItemTocBinding tocItemBinding, Function1 onItemClick) {
        super(tocItemBinding.getRoot());
        this.binding = tocItemBinding;
        this.onItemClick = onItemClick;
    }

    /**
     * Follows references through to the final value and returns its data word; for a colour
     * attribute that is the packed colour. An attribute the theme lacks leaves the new
     * TypedValue's data at 0.
     */
    public static int resolveThemeAttr(Context context, int i) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(i, typedValue, true);
        return typedValue.data;
    }

    /**
     * Unit 1 is dp, and the result is truncated, so 5 dp at density 1.5 gives 7.5 and returns 7.
     */
    public final int dpToPx(int i) {
        return (int) TypedValue.applyDimension(1, i, this.itemView.getContext().getResources().getDisplayMetrics());
    }
}
