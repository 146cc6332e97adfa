/*
 * Forwards every SharedPreferences change to the owner's refreshPreferences, ignoring both the key
 * and which preferences object fired, so any change triggers that call.
 */
package app.cloud;

import android.content.SharedPreferences;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final PreferencesManager owner;

    public PreferenceChangeListener(PreferencesManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        PreferencesManager owner = this.owner;
        s3.b.j(owner, "this$0");
        owner.refreshPreferences();
    }
}
