package app.util;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Click listeners of the app, chosen by kind. Kind 1: a screen's toolbar navigation button opens
 * the main screen's drawer.
 */
public final class ClickRunner implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object owner;

    public ClickRunner(int kind, Object target, Object owner) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        DrawerLayout drawer = (DrawerLayout) target;
        if (drawer != null) drawer.openDrawer(GravityCompat.START);
    }
}
