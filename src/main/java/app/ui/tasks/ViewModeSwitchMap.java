/*
 * A table from ViewMode ordinals to case numbers, read by the saved-exports view-mode toggle: LIST
 * gives 1, GRID gives 2 and any other mode gives 0.
 */
package app.ui.tasks;

import com.drasabex.app.data.ViewMode;

public abstract class ViewModeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The filter table is built but never stored; only the view mode table is kept.
        int[] filterArr = new int[ExportFilter.values().length];
        try {
            // These writes use the fixed indices 0 to 4, so ExportFilter must have at least five
            // constants or class setup fails with ArrayIndexOutOfBoundsException.
            filterArr[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            filterArr[1] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            filterArr[2] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            filterArr[3] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            filterArr[4] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        int[] iArr = new int[ViewMode.values().length];
        try {
            iArr[ViewMode.LIST.ordinal()] = 1;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[ViewMode.GRID.ordinal()] = 2;
        } catch (NoSuchFieldError unused7) {
        }
        $EnumSwitchMapping$0 = iArr;
    }
}
