package m1;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.drasabex.app.ui.CloudGuideFragment;

import app.cloud.DeviceFlowResult;
import app.ui.tasks.SettingsFragment;

/**
 * Click listeners of the app, chosen by kind. Kinds 2 (cloud guide) and 8 (settings): the GitHub
 * code dialog's "Copy Code" button copies the device code and keeps the dialog open.
 */
public final class ViewClickAction implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ViewClickAction(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        // The argument must be the device flow's result; anything else throws a ClassCastException
        // here.
        DeviceFlowResult code = (DeviceFlowResult) argument;
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label names the clip for the system. Only the user code is copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("GitHub Device Code", code.userCode));
        // Kind 2 belongs to the cloud guide. Every other kind is taken to be owned by
        // SettingsFragment.
        if (kind == 2) {
            ((CloudGuideFragment) owner).showSnackbar(-1, "Code copied to clipboard");
        } else {
            ((SettingsFragment) owner).showSnackbar(-1, "Code copied to clipboard");
        }
    }
}
