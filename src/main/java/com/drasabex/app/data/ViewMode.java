package com.drasabex.app.data;

import entries.EnumValueList;

import support.KotlinRuntime;

public enum ViewMode {
    LIST,
    GRID;

    /**
     * Entries list built once from values() and shared.
     */
    private static final EnumValueList $ENTRIES = KotlinRuntime.enumEntries(values());

    public static EnumValueList getEntries() {
        return $ENTRIES;
    }
}
