/*
 * Serves several link buttons on the settings screen through one listener class, with the action
 * code given at construction choosing the behaviour. Codes 0 and 2 open the website and privacy
 * policy string resources, and code 1 drafts a support email. Any other code opens the GitLab
 * personal access token settings page in a browser.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drasabex.app.R;

import kotlin.jvm.internal.Intrinsics;
import app.notify.AppLogger;

public final class SettingsClickListener2 implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public SettingsClickListener2(SettingsFragment settingsFragment, int i) {
        this.action = i;
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                int i = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.about_website))));
                return;
            case 1:
                int i2 = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:support@app.example"));
                intent.putExtra("android.intent.extra.SUBJECT", "DrasaBex Android App Support");
                // Only the email intent is guarded. With no app to handle SENDTO, startActivity
                // throws and the error is logged, so the settings screen stays up.
                try {
                    fragment.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppLogger.log("No email client installed", e);
                    return;
                }
            case 2:
                int i3 = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(R.string.about_privacy_policy))));
                return;
            // Unlike the other cases, this one skips the not-null check on the fragment and uses a
            // fixed address rather than a string resource.
            default:
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://gitlab.com/-/user_settings/personal_access_tokens")));
                return;
        }
    }
}
