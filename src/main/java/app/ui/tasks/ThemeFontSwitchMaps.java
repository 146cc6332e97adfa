/*
 * Lookup tables from Theme and FontSize ordinals to small case numbers. Each table is sized by its
 * enum's value count, so every ordinal is a valid index.
 */
package app.ui.tasks;

import com.drasabex.app.data.FontSize;
import com.drasabex.app.data.Theme;

public abstract class ThemeFontSwitchMaps {
    public static final int[] $SwitchMap$com$drasabex$app$data$Theme;
    public static final int[] $SwitchMap$com$drasabex$app$data$FontSize;

    static {
        int[] iArr = new int[Theme.values().length];
        try {
            // DARK, LIGHT and SYSTEM get 1, 2 and 3, and any other Theme constant keeps 0. A
            // NoSuchFieldError for a missing constant is caught, so that entry stays 0 instead of
            // class setup failing.
            iArr[Theme.DARK.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[Theme.LIGHT.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[Theme.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$com$drasabex$app$data$Theme = iArr;
        int[] iArr2 = new int[FontSize.values().length];
        try {
            // SMALL to EXTRA_LARGE get 1 to 4 in order.
            iArr2[FontSize.SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr2[FontSize.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr2[FontSize.LARGE.ordinal()] = 3;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr2[FontSize.EXTRA_LARGE.ordinal()] = 4;
        } catch (NoSuchFieldError unused7) {
        }
        $SwitchMap$com$drasabex$app$data$FontSize = iArr2;
    }
}
