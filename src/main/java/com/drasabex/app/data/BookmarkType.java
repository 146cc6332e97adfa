package com.drasabex.app.data;

import entries.EnumValueList;

import support.KotlinRuntime;

public enum BookmarkType {
    POSITION,
    HIGHLIGHT;

    /**
     * Built once from values() so getEntries does not allocate per call.
     */
    private static final EnumValueList $ENTRIES = KotlinRuntime.enumEntries(values());

    /**
     * Returns the shared entries list built from values().
     */
    public static EnumValueList getEntries() {
        return $ENTRIES;
    }
}
