/*
 * Applies the app theme whenever the "theme" preference changes, mapping its stored string onto
 * AppCompat's night mode.
 */
package app.ui.tasks;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import kotlin.jvm.internal.Intrinsics;

public final class ThemePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // A null key or any other key is ignored; the hash test is a quick filter ahead of the
        // equals check.
        if (str != null && str.hashCode() == 110327241 && str.equals("theme")) {
            String string = sharedPreferences.getString("theme", "SYSTEM");
            if (string == null) {
                string = "SYSTEM";
            }
            boolean areEqual = Intrinsics.areEqual(string, "LIGHT");
            // LIGHT gives 1 (MODE_NIGHT_NO), DARK gives 2 (MODE_NIGHT_YES), and SYSTEM or any
            // other value stays -1 (MODE_NIGHT_FOLLOW_SYSTEM).
            int i = -1;
            if (areEqual) {
                i = 1;
            } else if (Intrinsics.areEqual(string, "DARK")) {
                i = 2;
            }
            AppCompatDelegate.setDefaultNightMode(i);
        }
    }
}
