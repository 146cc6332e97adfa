/*
 * LIST or GRID layout choice, and getEntries returns the constants as a typed list created once.
 */
package com.drasabex.app.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ViewMode {
    LIST,
    GRID;

    private static final EnumEntries<ViewMode> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ViewMode> getEntries() {
        return $ENTRIES;
    }
}
