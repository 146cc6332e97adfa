/*
 * Four font size steps from SMALL to EXTRA_LARGE, and getEntries returns the constants as a list
 * built once.
 */
package com.drasabex.app.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum FontSize {
    SMALL,
    MEDIUM,
    LARGE,
    EXTRA_LARGE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
