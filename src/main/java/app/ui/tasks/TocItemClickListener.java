/*
 * Click handler for heading rows that looks up the tapped entry in the adapter's current list and
 * passes it to the adapter's heading callback. Both kinds, one used for the row and one for its
 * button, run the same steps.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.data.TOCEntry;

public final class TocItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ClickableItemViewHolder holder;
    public final TocAdapter2 adapter;

    public TocItemClickListener(ClickableItemViewHolder clickableItemViewHolder, TocAdapter2 tocAdapter2, int i) {
        this.kind = i;
        this.holder = clickableItemViewHolder;
        this.adapter = tocAdapter2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ClickableItemViewHolder clickableItemViewHolder = this.holder;
                TocAdapter2 tocAdapter2 = this.adapter;
                // The position is read at click time, so it reflects any moves since binding. -1
                // means the holder no longer has an adapter position, and the click is then
                // ignored.
                int bindingAdapterPosition = clickableItemViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    TOCEntry item = (TOCEntry) tocAdapter2.getCurrentList().get(bindingAdapterPosition);
                    tocAdapter2.getOnHeadingClick().invoke(item);
                    return;
                }
                return;
            default:
                ClickableItemViewHolder clickableItemViewHolder2 = this.holder;
                TocAdapter2 tocAdapter22 = this.adapter;
                int bindingAdapterPosition2 = clickableItemViewHolder2.getBindingAdapterPosition();
                if (bindingAdapterPosition2 != -1) {
                    TOCEntry item2 = (TOCEntry) tocAdapter22.getCurrentList().get(bindingAdapterPosition2);
                    tocAdapter22.getOnHeadingClick().invoke(item2);
                    return;
                }
                return;
        }
    }
}
