/*
 * Attaches a custom click action to the neutral button of an AlertDialog when the dialog is shown,
 * by which time getButton can return the button. Kind 0 expects the fragment to be a
 * CloudGuideFragment, and any other kind expects a SettingsFragment. Each kind passes its fragment
 * and the DeviceFlowResult to ViewClickAction, using code 2 for the guide fragment and code 8 for
 * the settings fragment.
 */
package app.ui.tasks;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.drasabex.app.ui.CloudGuideFragment;

import m1.ViewClickAction;
import app.cloud.DeviceFlowResult;

public final class GuideDialogShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final DeviceFlowResult callback;
    public final Fragment fragment;
    public final int kind;

    public GuideDialogShowListener(AlertDialog dialog, Fragment fragment, DeviceFlowResult callback, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int kind = this.kind;
        DeviceFlowResult callback = this.callback;
        AlertDialog dialog = this.dialog;
        Fragment fragment = this.fragment;
        // Rebinds the neutral button (-3) so that clicking it does not dismiss the dialog.
        switch (kind) {
            case 0: {
                // The cast throws ClassCastException if the kind and the fragment type do not
                // match.
                CloudGuideFragment guideFragment = (CloudGuideFragment) fragment;
                dialog.getButton(-3).setOnClickListener(new ViewClickAction(2, guideFragment, callback));
                return;
            }
            default: {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                dialog.getButton(-3).setOnClickListener(new ViewClickAction(8, settingsFragment, callback));
                return;
            }
        }
    }
}
