package app.util;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.cloud.CloudProvider;
import com.drasabex.app.ui.FileBrowserFragment;

/**
 * Click listeners of several screens, chosen by kind. Kind 1: a screen's toolbar navigation button
 * opens the main screen's drawer. Kind 4: the sign-in button of a cloud provider's empty state in
 * the file browser.
 */
public final class ClickRunner implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickRunner(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            DrawerLayout drawer = (DrawerLayout) first;
            // A null drawer makes the click do nothing.
            if (drawer != null) drawer.openDrawer(GravityCompat.START);
            return;
        }
        // Any kind but 1 is read as a provider sign-in. first must be a CloudProvider and second a
        // FileBrowserFragment, or the casts throw.
        CloudProvider provider = (CloudProvider) first;
        FileBrowserFragment fragment = (FileBrowserFragment) second;
        // A null provider throws NullPointerException in the switch.
        switch (provider) {
            case GITHUB:
                fragment.signInToGitHub();
                break;
            case GITLAB:
                fragment.signInToGitLab();
                break;
            case DROPBOX:
                fragment.signInToDropbox();
                break;
            case ONEDRIVE:
                fragment.signInToOneDrive();
                break;
            // Providers without a sign-in do nothing.
            default:
                break;
        }
    }
}
