/*
 * Handles clicks on the Dropbox preferences of SettingsFragment, with the kind given at
 * construction selecting the behavior. Kind 0 runs SignInLauncher in a coroutine on the fragment's
 * lifecycle scope, so that coroutine is cancelled when the fragment's lifecycle is destroyed.
 * Other kinds open a dialog whose Sign Out button is wired to DialogActionListener code 8 with the
 * fragment and the AuthFlow. Both branches return true to mark the click as handled.
 */
package app.ui.tasks;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import kotlinx.coroutines.BuildersKt;
import app.cloud.AuthFlow;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class DropboxClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment owner;

    public final AuthFlow dropboxAuthManager;

    public final int kind;

    public DropboxClickListener(SettingsFragment owner, AuthFlow dropboxAuthManager, int n) {
        this.kind = n;
        this.owner = owner;
        this.dropboxAuthManager = dropboxAuthManager;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int n = this.kind;
        AuthFlow dropboxAuthManager = this.dropboxAuthManager;
        SettingsFragment owner = this.owner;
        // Kind 0 starts the Dropbox task; any other kind asks to confirm the sign-out.
        switch (n) {
            case 0:
                // EmptyCoroutineContext keeps the scope's own dispatcher, which for lifecycleScope
                // is the main thread, and DEFAULT schedules the coroutine right away.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        (scope, cont) -> new SignInLauncher(dropboxAuthManager, owner).launch(cont));
                return true;
            default:
                new MaterialAlertDialogBuilder(owner.requireContext()).setTitle("Sign Out from Dropbox")
                        .setMessage("This will remove your Dropbox access token. You'll need to sign in again to browse files.")
                        .setPositiveButton("Sign Out", new DialogActionListener(8, owner, dropboxAuthManager)).create().show();
                return true;
        }
    }
}
