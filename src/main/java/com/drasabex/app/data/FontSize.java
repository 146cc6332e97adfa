package com.drasabex.app.data;

import entries.EnumValueList;

import support.KotlinRuntime;

public enum FontSize {
    SMALL,
    MEDIUM,
    LARGE,
    EXTRA_LARGE;

    /**
     * Built once from values(); getEntries returns this shared list.
     */
    private static final EnumValueList $ENTRIES = KotlinRuntime.enumEntries(values());

    public static EnumValueList getEntries() {
        return $ENTRIES;
    }
}
