/*
 * Resolves the app theme: the user's stored choice, or the device's night mode when that choice is
 * SYSTEM. currentTheme blocks the calling thread with runBlocking until ThemeSettingLoader
 * delivers the preferences, and only then looks at the theme.
 */
package app.cloud;

import android.content.Context;
import android.content.res.Resources;


import com.drasabex.app.data.Theme;
import com.drasabex.app.data.UserPreferences;

public final class ThemeManager implements ThemeProvider {

    public final Context context;
    public final PreferencesManager settings;

    public ThemeManager(Context context, PreferencesManager settings) {
        this.context = context;
        this.settings = settings;
    }

    public final Theme systemTheme() {
        Resources resources = this.context.getResources();
        // 48 is the night-mode mask of uiMode and 32 is its night-yes value. Undefined and
        // night-no both fall through to LIGHT.
        int i = resources.getConfiguration().uiMode & 48;
        // night mode flag set: dark, anything else: light
        if (i == 32) {
            return Theme.DARK;
        }
        return Theme.LIGHT;
    }

    public final Theme currentTheme() throws InterruptedException {
        // runBlocking holds this thread until the load finishes, so calling this from the main
        // thread stalls it for that time.
        Object runBlocking = kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, cont) -> new ThemeSettingLoader(this).load(cont));
        UserPreferences userPreferences = (UserPreferences)runBlocking;
        Theme theme = userPreferences.getTheme();
        // SYSTEM is the only value resolved further; DARK and LIGHT are returned as stored.
        if (theme == Theme.SYSTEM)
            return systemTheme();
        return theme;
    }
}
