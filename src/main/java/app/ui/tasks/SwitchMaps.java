/*
 * Static tables that map enum ordinals to the small case numbers used when switching over cloud
 * providers and sort orders. Each array is sized from values().length. Any index with no entry
 * keeps 0, which matches no case.
 */
package app.ui.tasks;

import com.drasabex.app.data.ViewMode;

import app.cloud.CloudProvider;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$app$cloud$CloudProvider;
    public static final int[] $SwitchMap$app$ui$tasks$SortOrder;

    // Ordinal lookup tables used by switch statements over these enums
    static {
        int[] sourceTypes = new int[CloudProvider.values().length];
        try {
            // Indexes 1 to 4 map to cases 1 to 4, and index 0 maps to case 5.
            sourceTypes[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sourceTypes[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sourceTypes[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sourceTypes[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sourceTypes[0] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$cloud$CloudProvider = sourceTypes;
        int[] sortOrders = new int[SortOrder.values().length];
        // Sort orders map index k to case k + 1, so index 0 gives 1 and index 5 gives 6.
        try {
            sortOrders[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrders[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrders[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrders[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrders[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            sortOrders[5] = 6;
        } catch (NoSuchFieldError e) {}
        int[] viewModes = new int[ViewMode.values().length];
        try {
            viewModes[ViewMode.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            viewModes[ViewMode.GRID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // This field holds the sort-order table.
        $SwitchMap$app$ui$tasks$SortOrder = sortOrders;
    }
}
