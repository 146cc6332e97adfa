/*
 * Binds one grid-mode file tile from item_file_grid; the private constructor resolves nine child
 * views by id once into final fields. Apart from the layout and thumbnailImageView, which takes
 * the place of the list's listThumbnailView, its ids and field names match ItemFileBinding, though
 * the two classes share no type.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;

/** View binding of res/layout/item_file_grid.xml. */
public final class ItemFileGridBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView nameTextView;
    public final TextView metadataTextView;
    public final TextView dateTextView;
    public final ImageView iconView;
    public final ImageView folderIconView;
    public final TextView iconBadge;
    public final ImageView thumbnailImageView;
    public final ImageView driveIndicatorIcon;
    public final ImageButton btnOptions;

    private ItemFileGridBinding(LinearLayout root) {
        this.root = root;
        this.nameTextView = root.findViewById(R.id.nameTextView);
        this.metadataTextView = root.findViewById(R.id.metadataTextView);
        this.dateTextView = root.findViewById(R.id.dateTextView);
        this.iconView = root.findViewById(R.id.iconView);
        this.folderIconView = root.findViewById(R.id.folderIconView);
        this.iconBadge = root.findViewById(R.id.iconBadge);
        this.thumbnailImageView = root.findViewById(R.id.thumbnailImageView);
        this.driveIndicatorIcon = root.findViewById(R.id.driveIndicatorIcon);
        this.btnOptions = root.findViewById(R.id.btnOptions);
    }

    public static ItemFileGridBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The tile comes from LayoutInflater.inflate with attachToParent passed through unchanged,
        // and the result is cast to LinearLayout, which throws ClassCastException if that view is
        // anything else.
        return new ItemFileGridBinding((LinearLayout) inflater.inflate(R.layout.item_file_grid, parent, attachToParent));
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
