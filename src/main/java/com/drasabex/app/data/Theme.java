package com.drasabex.app.data;

import entries.EnumValueList;

import support.KotlinRuntime;

/**
 * Theme options for the application
 */
public enum Theme {
    LIGHT,
    DARK,
    SYSTEM;

    /**
     * Entries list built once; constant names are what the theme preference stores.
     */
    private static final EnumValueList $ENTRIES = KotlinRuntime.enumEntries(values());

    public static EnumValueList getEntries() {
        return $ENTRIES;
    }
}
