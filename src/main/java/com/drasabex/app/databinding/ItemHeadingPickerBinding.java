/*
 * Binds one row of the heading picker from item_heading_picker: a level label, the heading text
 * and an image button, each found by id once in the private constructor.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;

/** View binding of res/layout/item_heading_picker.xml. */
public final class ItemHeadingPickerBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView tvHeadingLevel;
    public final TextView tvHeadingText;
    public final ImageButton button;

    private ItemHeadingPickerBinding(LinearLayout root) {
        this.root = root;
        this.tvHeadingLevel = root.findViewById(R.id.tvHeadingLevel);
        this.tvHeadingText = root.findViewById(R.id.tvHeadingText);
        this.button = root.findViewById(R.id.button);
    }

    public static ItemHeadingPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the row still takes layout params from parent, then added by hand
        // only when attachToParent is set, so the cast below always gets the row itself.
        View view = inflater.inflate(R.layout.item_heading_picker, parent, false);
        if (attachToParent) parent.addView(view);
        return new ItemHeadingPickerBinding((LinearLayout) view);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
