/*
 * Click handler for the GitHub entries on the settings screen: mode 0 starts sign-in, and any
 * other value asks for confirmation before signing out. Sign-in runs in the fragment's lifecycle
 * scope, so it is cancelled when that lifecycle is destroyed; sign-out only shows a dialog whose
 * positive button carries out the action. Both branches return true, which marks the click as
 * handled.
 */
package app.ui.tasks;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import kotlin.jvm.internal.Intrinsics;
import app.cloud.GitHubAuthManager;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final GitHubAuthManager gitHubAuthManager;

    public SettingsClickListener(SettingsFragment settingsFragment, GitHubAuthManager gitHubAuthManager, int i) {
        this.mode = i;
        this.fragment = settingsFragment;
        this.gitHubAuthManager = gitHubAuthManager;
    }

    public final SettingsFragment fragment;

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference it) {
        switch (this.mode) {
            case 0:
                int i = SettingsFragment.DEFAULT_VALUE;
                SettingsFragment settingsFragment = this.fragment;
                GitHubAuthManager gitHubAuthManager = this.gitHubAuthManager;
                Intrinsics.checkNotNullParameter(it, "it");
                // The coroutine starts immediately with the default start mode and no context
                // beyond the scope's own.
                kotlinx.coroutines.BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsFragment), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new GitHubAuthCoroutine(gitHubAuthManager, settingsFragment).run(cont));
                return true;
            default:
                int i2 = SettingsFragment.DEFAULT_VALUE;
                SettingsFragment settingsFragment2 = this.fragment;
                GitHubAuthManager gitHubAuthManager2 = this.gitHubAuthManager;
                Intrinsics.checkNotNullParameter(it, "it");
                // Only a positive button is set, so closing the dialog any other way runs no
                // action.
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(settingsFragment2.requireContext()).setTitle("Sign Out from GitHub").setMessage("This will remove your GitHub access token. You'll need to sign in again to browse repositories.").setPositiveButton("Sign Out", new DialogActionListener(10, settingsFragment2, gitHubAuthManager2)).create().show();
                return true;
        }
    }
}
