/*
 * Clears an owner's reference to a dialog once that dialog is dismissed, so the owner can tell
 * that no dialog of that kind is showing. Kinds 0, 1 and 2 clear the settings fragment's about,
 * licenses and changelog dialog fields, and any other kind clears the main activity's about dialog
 * field. The owner is cast to the type the kind implies, so a mismatched owner and kind throws
 * ClassCastException at dismiss time.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.drasabex.app.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Picks both the owner's type and which of its dialog fields onDismiss clears.
     */
    public final int kind;
    public final Object owner;
    public final AlertDialog dialog;

    public DialogDismissListener(Object owner, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                SettingsFragment settingsFragment = (SettingsFragment) this.owner;
                int i = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(this.dialog, "$dialog");
                // This is an identity check. The field is cleared only while it still points at
                // this exact dialog, so a newer dialog stored there after this one opened is left
                // untouched.
                if (settingsFragment.aboutDialog == this.dialog) {
                    settingsFragment.aboutDialog = null;
                    return;
                }
                return;
            }
            case 1: {
                SettingsFragment settingsFragment = (SettingsFragment) this.owner;
                int i = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(this.dialog, "$dialog");
                if (settingsFragment.licensesDialog == this.dialog) {
                    settingsFragment.licensesDialog = null;
                    return;
                }
                return;
            }
            case 2: {
                SettingsFragment settingsFragment = (SettingsFragment) this.owner;
                int i = SettingsFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                Intrinsics.checkNotNullParameter(this.dialog, "$dialog");
                if (settingsFragment.changelogDialog == this.dialog) {
                    settingsFragment.changelogDialog = null;
                    return;
                }
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.owner;
                int i = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(this.dialog, "$dialog");
                // Applies the same identity check to the main activity's own about dialog field.
                if (activity.aboutDialog == this.dialog) {
                    activity.aboutDialog = null;
                    return;
                }
                return;
            }
        }
    }
}
