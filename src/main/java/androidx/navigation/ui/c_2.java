/*
 * Answers clicks on settings rows by kind. Kind 8 opens a confirm dialog whose Sign Out button is
 * a DialogActionListener of kind 9 holding the GitLabAuthManager, while Cancel only dismisses it.
 * Every other kind starts the bug report as a coroutine on the fragment's lifecycle scope, on
 * Dispatchers.IO.
 */
package androidx.navigation.ui;

import android.content.Context;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.cloud.GitLabAuthManager;
import app.ui.tasks.BugReportSender2Kt;
import app.ui.tasks.DialogActionListener;
import app.ui.tasks.SettingsFragment;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Settings rows' click listeners, chosen by kind: 8 asks to confirm the GitLab sign-out, 9 sends a
 * bug report by email.
 */
public final class c_2 implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final SettingsFragment fragment;
    /**
     * Cast at click time to a GitLabAuthManager for kind 8 and to a Context for any other kind, so
     * another type fails with ClassCastException only when the row is clicked.
     */
    public final Object argument;

    public c_2(int kind, SettingsFragment fragment, Object argument) {
        this.kind = kind;
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (kind == 8) {
            new MaterialAlertDialogBuilder(fragment.requireContext())
                    .setTitle("Sign Out from GitLab")
                    .setMessage("This will remove your GitLab access token. You'll need to add it again to browse projects.")
                    .setPositiveButton("Sign Out", new DialogActionListener(9, fragment, (GitLabAuthManager) argument))
                    .setNegativeButton("Cancel", null)
                    .show();
            // True tells the preference that the click was handled.
            return true;
        }
        // The logs are read off the main thread; the report switches back to it to send.
        Context context = (Context) argument;
        // The launch returns at once, so the click reports true before the report is sent. The
        // lifecycle scope cancels the job if the fragment is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                (scope, cont) -> BugReportSender2Kt.sendBugReport(fragment, context, cont));
        return true;
    }
}
