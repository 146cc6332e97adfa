/*
 * Theme choices LIGHT, DARK and SYSTEM. The application maps a saved preference name onto them
 * with valueOf and falls back to SYSTEM.
 */
package com.drasabex.app.data;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Theme options for the application
 */
public enum Theme {
    LIGHT,
    DARK,
    SYSTEM;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
