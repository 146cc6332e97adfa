/*
 * Shows a location as one scrolling row of Material chips: an optional chip for the CloudProvider,
 * then a chip for each segment of path, with chevron separators between them. render rebuilds the
 * whole row from the path, storage and expanded fields, so callers set those fields and then call
 * render. clear empties the row and resets the state. A path longer than four segments can be
 * shortened to its first segment, an ellipsis chip and its last two segments. Click, long-press
 * and post-render work are handed to listener and runnable objects built with this view and either
 * a path index or an integer code.
 */
package com.drasabex.app.ui;


import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;


import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.drasabex.app.R;

import kotlin.NoWhenBranchMatchedException;

import java.util.List;

import kotlin.jvm.functions.Function1;

import app.cloud.CloudProvider;

import app.ui.tasks.BreadcrumbChipClickListener;
import app.ui.tasks.BreadcrumbClickListener;
import app.ui.tasks.PathCopyListener;


/**
 * Custom breadcrumb view for file path navigation.
 * Displays path segments as interactive chips with appropriate icons.
 * <p>
 * Features:
 * - Interactive chips for each path level
 * - Home icon for local storage
 * - Cloud provider icons for cloud storage
 * - Horizontal scrolling
 */
public final class BreadcrumbView extends HorizontalScrollView {
    public static final int ZERO = 0;

    /**
     * The only direct child of the scroller, holding every chip and separator. A
     * HorizontalScrollView accepts a single child, so everything is added here.
     */
    public final ChipGroup chipGroup;
    /**
     * Segments of the current location from first to last, each cast to String by render. When it
     * is empty, render draws nothing.
     */
    public List path = kotlin.collections.CollectionsKt.emptyList();
    /**
     * Provider shown as the leading chip. Null leaves out that chip and its separator.
     */
    public CloudProvider storage;
    public Function1 listener;
    /**
     * When true and path has more than four segments, render draws the shortened form. render sets
     * it after drawing a long path in full, and clear resets it.
     */
    public boolean expanded;

    /**
     * Builds the chip row once, taking padding and chip spacing from dimension resources. A
     * defStyleAttr of 0 applies no default style attribute.
     */
    public BreadcrumbView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Create chip group container
        chipGroup = new ChipGroup(context, null);
        chipGroup.setLayoutParams(new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        // Single-line mode keeps all chips on one row, so the outer view scrolls sideways instead
        // of wrapping.
        chipGroup.setSingleLine(true);
        chipGroup.setChipSpacingHorizontal(
            chipGroup.getResources().getDimensionPixelSize(R.dimen.breadcrumb_spacing)
        );
        chipGroup.setBackgroundColor(android.graphics.Color.TRANSPARENT);

        addView(chipGroup);

        // Configure scroll behavior
        setHorizontalScrollBarEnabled(false);
        int paddingH = getResources().getDimensionPixelSize(R.dimen.breadcrumb_padding_horizontal);
        int paddingV = getResources().getDimensionPixelSize(R.dimen.breadcrumb_padding_vertical);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        setSmoothScrollingEnabled(true);
    }

    public final void clear() {
        // Cancels any running animation on the group and restores full opacity, so a cleared row
        // is never left faded.
        chipGroup.animate().cancel();
        chipGroup.removeAllViews();
        chipGroup.setAlpha(1.0f);
        path = kotlin.collections.CollectionsKt.emptyList();
        // With the flag reset, the next long path is drawn in full first.
        expanded = false;
    }

    /**
     * Multiplies by screen density and truncates toward zero. At density 2.75, dp(16) gives 44 and
     * dp(1) gives 2.
     */
    public final int dp(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds the row from scratch: the storage chip and its separator first, then a chip for
     * each displayed segment with separators between neighbours. A six-segment path a/b/c/d/e/f in
     * the shortened form gives chips a, ..., e and f, mapped to path indices 0, -1, 4 and 5.
     */
    public final void render() {
        chipGroup.removeAllViews();
        
        // An empty path leaves the row empty after the removal above, with no storage chip either.
        if (path.isEmpty()) {
            return;
        }

        if (storage != null) {
            Chip storageChip = new Chip(getContext(), null);
            String displayText;
            // Ordinals 0 to 4 map to fixed labels, and any other ordinal throws
            // NoWhenBranchMatchedException. The icon switch below uses the same ordinal order.
            switch (storage.ordinal()) {
                case 0:
                    displayText = "Local";
                    break;
                case 1:
                    displayText = "GitHub";
                    break;
                case 2:
                    displayText = "GitLab";
                    break;
                case 3:
                    displayText = "Dropbox";
                    break;
                case 4:
                    displayText = "OneDrive";
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            storageChip.setText(displayText);

            storageChip.setClickable(true);
            storageChip.setCheckable(false);
            storageChip.setOnClickListener(new BreadcrumbClickListener(this, 1));

            // One TypedValue is reused: backgrounds take the resolved resource id, while text and
            // icon tint take the resolved color data.
            TypedValue outValue = new TypedValue();
            Resources.Theme theme = storageChip.getContext().getTheme();

            theme.resolveAttribute(R.attr.colorTertiaryContainer, outValue, true);
            storageChip.setChipBackgroundColorResource(outValue.resourceId);
            theme.resolveAttribute(R.attr.colorOnTertiaryContainer, outValue, true);
            storageChip.setTextColor(outValue.data);

            switch (storage.ordinal()) {
                case 0:
                    storageChip.setChipIconResource(R.drawable.ic_home);
                    break;
                case 1:
                    storageChip.setChipIconResource(R.drawable.ic_github);
                    break;
                case 2:
                    storageChip.setChipIconResource(R.drawable.ic_gitlab);
                    break;
                case 3:
                    storageChip.setChipIconResource(R.drawable.ic_dropbox);
                    break;
                case 4:
                    storageChip.setChipIconResource(R.drawable.ic_onedrive);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            storageChip.setChipIconSize(dp(16));

            theme.resolveAttribute(R.attr.colorOnTertiaryContainer, outValue, true);
            storageChip.setChipIconTint(ColorStateList.valueOf(outValue.data));

            storageChip.setChipStrokeWidth(0.0f);
            storageChip.setElevation(dp(1));
            storageChip.setCloseIconVisible(false);
            storageChip.setTextSize(12f);
            storageChip.setChipMinHeight(
                storageChip.getResources().getDimension(R.dimen.breadcrumb_chip_height)
            );
            storageChip.setChipCornerRadius(dp(16));

            storageChip.setContentDescription("Storage: " + storageChip.getText());
            
            chipGroup.addView(storageChip);
            chipGroup.addView(createSeparator());
        }

        // Determine which segments to display
        List displaySegments;
        // Both tests are needed. Only paths longer than four segments shorten, and only once
        // expanded has been set at the end of an earlier full render.
        if (path.size() > 4 && expanded) {
            // Collapsed: first segment + "..." + last two segments
            displaySegments = kotlin.collections.CollectionsKt.listOf(new String[] {
                (String) CollectionsKt.first(path),
                "...",
                (String) path.get(kotlin.collections.CollectionsKt.getLastIndex(path) - 1),
                (String) CollectionsKt.last(path)
            });
        } else {
            displaySegments = path;
        }

        for (int displayIndex = 0; displayIndex < displaySegments.size(); displayIndex++) {
            String segment = (String) displaySegments.get(displayIndex);

            int pathIndex;
            // The ellipsis gets index -1, which never equals the last index of a non-empty path,
            // and it gets the expand listener instead of the per-segment ones.
            if (segment.equals("...")) {
                pathIndex = -1;
            } else if (displaySegments.size() != path.size()) {
                // Collapsed view - map to real path index
                if (displayIndex == 0) {
                    pathIndex = 0;  // First segment
                } else if (displayIndex == kotlin.collections.CollectionsKt.getLastIndex(displaySegments)) {
                    pathIndex = kotlin.collections.CollectionsKt.getLastIndex(path);  // Last segment
                } else if (displayIndex == kotlin.collections.CollectionsKt.getLastIndex(displaySegments) - 1) {
                    pathIndex = kotlin.collections.CollectionsKt.getLastIndex(path) - 1;  // Second to last (after "...")
                } else {
                    pathIndex = displayIndex;  // Fallback
                }
            } else {
                // In the full form, display position and path index are the same.
                pathIndex = displayIndex;
            }

            Chip chip;

            if (segment.equals("...")) {
                chip = new Chip(getContext(), null);
                chip.setText("...");
                chip.setClickable(true);
                chip.setCheckable(false);

                TypedValue outValue = new TypedValue();
                Resources.Theme theme = chip.getContext().getTheme();

                theme.resolveAttribute(R.attr.colorSurfaceContainerHighest, outValue, true);
                chip.setChipBackgroundColorResource(outValue.resourceId);
                theme.resolveAttribute(R.attr.colorOnSurface, outValue, true);
                chip.setTextColor(outValue.data);

                chip.setChipStrokeWidth(0.0f);
                chip.setCloseIconVisible(false);
                chip.setTextSize(13f);
                chip.setChipMinHeight(
                    chip.getResources().getDimension(R.dimen.breadcrumb_chip_height)
                );
                chip.setChipCornerRadius(dp(16));
                chip.setOnClickListener(new BreadcrumbClickListener(this, 0));

                chip.setContentDescription("Expand full path");
            } else {
                // Only the final path segment counts as the current location. It gets the primary
                // container style and an open-folder icon, and it is not clickable and has no
                // click or long-press listener.
                boolean isLast = pathIndex == kotlin.collections.CollectionsKt.getLastIndex(path);

                String displayText = segment;
                // Names over 20 characters are cut to 17 characters plus three dots, keeping 20 in
                // total, so a 25-character name shows its first 17. The content description still
                // uses the full segment.
                if (displayText.length() > 20) {
                    displayText = kotlin.text.StringsKt.take(displayText, 17) + "...";
                }

                chip = new Chip(getContext(), null);
                chip.setText(displayText);
                chip.setClickable(!isLast);
                chip.setCheckable(false);

                TypedValue outValue = new TypedValue();
                Resources.Theme theme = chip.getContext().getTheme();

                if (isLast) {
                    theme.resolveAttribute(R.attr.colorPrimaryContainer, outValue, true);
                    chip.setChipBackgroundColorResource(outValue.resourceId);
                    theme.resolveAttribute(R.attr.colorOnPrimaryContainer, outValue, true);
                    chip.setTextColor(outValue.data);
                    chip.setChipStrokeWidth(0.0f);
                    chip.setElevation(dp(2));
                    chip.setChipIconResource(R.drawable.ic_folder_open);
                    theme.resolveAttribute(R.attr.colorOnPrimaryContainer, outValue, true);
                    chip.setChipIconTint(ColorStateList.valueOf(outValue.data));
                    chip.setChipIconSize(dp(18));
                    chip.setTextSize(14f);
                } else {
                    theme.resolveAttribute(R.attr.colorSurfaceContainerHighest, outValue, true);
                    chip.setChipBackgroundColorResource(outValue.resourceId);
                    theme.resolveAttribute(R.attr.colorOnSurface, outValue, true);
                    chip.setTextColor(outValue.data);
                    chip.setChipStrokeWidth(0.0f);
                    chip.setElevation(0.0f);
                    chip.setChipIconResource(R.drawable.ic_folder);
                    theme.resolveAttribute(R.attr.colorOnSurfaceVariant, outValue, true);
                    chip.setChipIconTint(ColorStateList.valueOf(outValue.data));
                    chip.setChipIconSize(dp(16));
                    chip.setTextSize(13f);

                    // The listeners get the real path index, not the display position, so in the
                    // shortened form of a/b/c/d/e/f the chip for e passes 4.
                    final int finalDisplayIndex = pathIndex;
                    chip.setOnClickListener(new BreadcrumbChipClickListener(this, chip, finalDisplayIndex));

                    chip.setOnLongClickListener(new PathCopyListener(this, finalDisplayIndex));

                    theme.resolveAttribute(R.attr.colorPrimary, outValue, true);
                    // The ripple is colorPrimary's RGB at alpha 32 out of 255.
                    chip.setRippleColor(ColorStateList.valueOf(
                        android.graphics.Color.argb(32,
                            android.graphics.Color.red(outValue.data),
                            android.graphics.Color.green(outValue.data),
                            android.graphics.Color.blue(outValue.data)
                        )
                    ));
                }

                chip.setContentDescription(isLast ? "Current location: " + segment : "Navigate to " + segment + ". Long press to copy path");
                chip.setCloseIconVisible(false);
                chip.setTextAppearanceResource(R.style.TextAppearance_Material3_LabelLarge);
                chip.setChipMinHeight(
                    chip.getResources().getDimension(R.dimen.breadcrumb_chip_height)
                );
                int paddingH = dp(12);
                // 12 dp of padding on each side, none vertically.
                chip.setPadding(paddingH, 0, paddingH, 0);
                chip.setChipCornerRadius(dp(16));

            }

            chipGroup.addView(chip);

            // A separator goes between chips only, never after the last one.
            if (displayIndex < kotlin.collections.CollectionsKt.getLastIndex(displaySegments)) {
                chipGroup.addView(createSeparator());
            }
        }
        
        // Setting the flag does not redraw. The shortened form appears only on the next render
        // call.
        if (path.size() > 4 && !expanded) {
             expanded = true;
        }


        // Queues a runnable built with this view and code 17 on the view's message queue, so it
        // runs after render returns and the new chips are in place.
        post(new androidx.constraintlayout.helper.widget.a_2(this, 17));
    }

    /**
     * Builds a chevron label in colorOnSurfaceVariant at alpha 128. It is hidden from
     * accessibility services, so screen readers announce only the chips.
     */
    public final TextView createSeparator() {
        TextView separator = new TextView(getContext());
        separator.setText("\u203a");

        TypedValue outValue = new TypedValue();
        separator.getContext().getTheme().resolveAttribute(R.attr.colorOnSurfaceVariant, outValue, true);
        separator.setTextColor(android.content.res.ColorStateList.valueOf(
            android.graphics.Color.argb(128,
                android.graphics.Color.red(outValue.data),
                android.graphics.Color.green(outValue.data),
                android.graphics.Color.blue(outValue.data)
            )
        ));

        separator.setContentDescription(null);
        separator.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        separator.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        separator.setTextSize(22f);
        separator.setTypeface(null, android.graphics.Typeface.BOLD);
        separator.setIncludeFontPadding(false);
        separator.setPadding(dp(4), 0, dp(4), 0);

        // Height equals the chip height dimension, and centred gravity lines the chevron up with
        // the chips.
        int height = separator.getResources().getDimensionPixelSize(R.dimen.breadcrumb_chip_height);
        separator.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height
        ));
        separator.setGravity(android.view.Gravity.CENTER);

        // Raise chevron slightly
        separator.setTranslationY(separator.getResources().getDisplayMetrics().density * 2f);

        return separator;
    }

}
