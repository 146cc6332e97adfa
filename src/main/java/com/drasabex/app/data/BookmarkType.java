/*
 * Two bookmark kinds, POSITION and HIGHLIGHT, and getEntries returns the constants as a list built
 * once.
 */
package com.drasabex.app.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum BookmarkType {
    POSITION,
    HIGHLIGHT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
