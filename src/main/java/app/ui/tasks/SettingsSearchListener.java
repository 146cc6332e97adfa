/*
 * Filters the preferences of the SETTINGS_FRAGMENT child of a SettingsHostFragment as the user
 * types or submits in a SearchView. Both callbacks follow the same steps.
 */
package app.ui.tasks;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceScreen;

import com.drasabex.app.ui.SettingsHostFragment;

import java.util.Locale;

public final class SettingsSearchListener implements SearchView.OnQueryTextListener {

    public final SettingsHostFragment host;

    public SettingsSearchListener(SettingsHostFragment settingsHostFragment) {
        this.host = settingsHostFragment;
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextChange(String str) {
        Fragment findFragmentByTag = this.host.getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        // If the tagged child is missing, is not a SettingsFragment or has no preference screen
        // yet, the query is ignored but still reported as handled.
        SettingsFragment settingsFragment = findFragmentByTag instanceof SettingsFragment ? (SettingsFragment) findFragmentByTag : null;
        if (settingsFragment != null) {
            PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
            if (preferenceScreen != null) {
                if (str != null) {
                    // Locale.ROOT keeps lowercasing independent of the device language: "TITLE"
                    // always becomes "title", even where a Turkish locale would give a dotless ı.
                    str = str.toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "toLowerCase(...)");
                } else {
                    // A null query is treated as the empty string.
                    str = "";
                }
                SettingsFragment.filterPreferences(str, preferenceScreen);
            }
        }
        return true;
    }

    @Override // androidx.appcompat.widget.SearchView.OnQueryTextListener
    public final boolean onQueryTextSubmit(String str) {
        Fragment findFragmentByTag = this.host.getChildFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        SettingsFragment settingsFragment = findFragmentByTag instanceof SettingsFragment ? (SettingsFragment) findFragmentByTag : null;
        if (settingsFragment != null) {
            PreferenceScreen preferenceScreen = settingsFragment.getPreferenceScreen();
            if (preferenceScreen != null) {
                if (str != null) {
                    str = str.toLowerCase(Locale.ROOT);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str, "toLowerCase(...)");
                } else {
                    str = "";
                }
                SettingsFragment.filterPreferences(str, preferenceScreen);
            }
        }
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // search action.
        return true;
    }
}
