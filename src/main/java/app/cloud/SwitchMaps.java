/*
 * Static tables that turn a FontSize or Theme constant's ordinal into a small case number, filled
 * once when the class initializes. Each table is indexed by ordinal and holds 1 to n in the order
 * the constants are listed.
 */
package app.cloud;

import com.drasabex.app.data.FontSize;
import com.drasabex.app.data.Theme;

/**
 * Ordinal-to-case tables for switches over {@link FontSize} and {@link Theme}.
 */
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$com$drasabex$app$data$FontSize;
    public static final int[] $SwitchMap$com$drasabex$app$data$Theme;

    static {
        // Sized from values() so every ordinal fits. A listed constant missing at run time raises
        // NoSuchFieldError, which is skipped and leaves its slot at 0; any constant not listed
        // here also stays 0.
        int[] fontSizeMap = new int[FontSize.values().length];
        try {
            fontSizeMap[FontSize.SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            fontSizeMap[FontSize.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            fontSizeMap[FontSize.LARGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            fontSizeMap[FontSize.EXTRA_LARGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$drasabex$app$data$FontSize = fontSizeMap;
        int[] themeMap = new int[Theme.values().length];
        try {
            themeMap[Theme.LIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            themeMap[Theme.DARK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            themeMap[Theme.SYSTEM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$drasabex$app$data$Theme = themeMap;
    }
}
