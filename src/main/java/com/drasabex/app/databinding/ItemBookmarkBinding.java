/*
 * Wraps one bookmark row: inflate builds the row from item_bookmark, and the private constructor
 * looks up its six child views by id once. A holder then reads them from final fields instead of
 * searching the view tree on every bind.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;

/** View binding of res/layout/item_bookmark.xml (also named h.ItemBookmarkBinding). */
public final class ItemBookmarkBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView ivBookmarkIcon;
    public final TextView tvHeadingText;
    public final TextView tvSelectedText;
    public final TextView tvNote;
    public final TextView tvTimestamp;
    public final ImageButton btnDelete;

    private ItemBookmarkBinding(ConstraintLayout root) {
        this.root = root;
        this.ivBookmarkIcon = root.findViewById(R.id.ivBookmarkIcon);
        this.tvHeadingText = root.findViewById(R.id.tvHeadingText);
        this.tvSelectedText = root.findViewById(R.id.tvSelectedText);
        this.tvNote = root.findViewById(R.id.tvNote);
        this.tvTimestamp = root.findViewById(R.id.tvTimestamp);
        this.btnDelete = root.findViewById(R.id.btnDelete);
    }

    public static ItemBookmarkBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, so the row still gets layout params from the
        // parent, and adds it by hand only when attachToParent is set; the returned view is
        // therefore always the row itself, ready for the ConstraintLayout cast.
        View view = inflater.inflate(R.layout.item_bookmark, parent, false);
        if (attachToParent) parent.addView(view);
        return new ItemBookmarkBinding((ConstraintLayout) view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
