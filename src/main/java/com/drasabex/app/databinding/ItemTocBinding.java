/*
 * Binds one table-of-contents row from item_toc: a level indicator and a dot, held as plain Views,
 * and the entry's text. Unlike the other row bindings its root field is private, so callers reach
 * the row only through getRoot.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;

/** View binding of res/layout/item_toc.xml (also named app.binding.TocItemBinding). */
public final class ItemTocBinding implements ViewBinding {
    private final LinearLayout root;
    public final View tocLevelIndicator;
    public final View tocDot;
    public final TextView tocItemText;

    private ItemTocBinding(LinearLayout root) {
        this.root = root;
        this.tocLevelIndicator = root.findViewById(R.id.tocLevelIndicator);
        this.tocDot = root.findViewById(R.id.tocDot);
        this.tocItemText = root.findViewById(R.id.tocItemText);
    }

    public static ItemTocBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Detached inflation plus an optional addView, the same pattern as the bookmark and
        // heading picker rows.
        View view = inflater.inflate(R.layout.item_toc, parent, false);
        if (attachToParent) parent.addView(view);
        return new ItemTocBinding((LinearLayout) view);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
