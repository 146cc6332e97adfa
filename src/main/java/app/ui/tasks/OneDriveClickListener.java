/*
 * Handles clicks on the OneDrive preferences of SettingsFragment, with the kind given at
 * construction choosing the behavior. Kind 0 launches OneDriveAuthTask as a coroutine on the
 * fragment's lifecycle scope, which ties it to the fragment's lifecycle. Other kinds open a dialog
 * whose Sign Out button runs DialogActionListener code 7 with the fragment and the StarController.
 * Both branches return true, so the preference treats the click as handled.
 */
package app.ui.tasks;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.preference.Preference;

import kotlinx.coroutines.BuildersKt;
import app.cloud.StarController;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class OneDriveClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment owner;
    public final StarController oneDriveAuthManager;
    public final int kind;

    public OneDriveClickListener(SettingsFragment owner, StarController oneDriveAuthManager, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.oneDriveAuthManager = oneDriveAuthManager;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        int kind = this.kind;
        StarController oneDriveAuthManager = this.oneDriveAuthManager;
        SettingsFragment owner = this.owner;
        // Kind 0 starts the OneDrive task; any other kind asks to confirm the sign-out.
        switch (kind) {
            case 0:
                // A new OneDriveAuthTask is passed as the launch block on each click, so every run
                // starts with the same controller and fragment.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(owner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new OneDriveAuthTask(oneDriveAuthManager, owner));
                return true;
            default:
                new MaterialAlertDialogBuilder(owner.requireContext()).setTitle("Sign Out from OneDrive")
                        .setMessage("This will remove your OneDrive access token. You'll need to sign in again to browse files.")
                        .setPositiveButton("Sign Out", new DialogActionListener(7, owner, oneDriveAuthManager)).create().show();
                return true;
        }
    }
}
