package androidx.navigation;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.drasabex.app.R;
import com.drasabex.app.ui.SplashActivity;

/**
 * Click listeners of the app, chosen by kind. Kind 10 is the splash screen's Get Started button:
 * it marks the first run done, so later starts skip the intro, and opens the main screen. Kind 7,
 * the saved exports screen's menu button, and kind 8, the settings screen's toolbar navigation
 * button, open the main screen's drawer. Kind 9, a first-run tour's "Exit Tour" button, ends
 * the tour shown.
 */
public final class b implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public b(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The drawer is found in the owning fragment's activity; where the activity has none, the
        // click does nothing.
        if (kind == 7 || kind == 8) {
            DrawerLayout drawer = ((Fragment) owner).requireActivity().findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START);
            }
            return;
        }
        if (kind == 9) {
            // The exit action is null when no tour is showing, and the button then does nothing.
            kotlin.jvm.functions.Function0<kotlin.Unit> exit = app.ui.tasks.ShowcaseTour.INSTANCE.getExitAction();
            if (exit != null) {
                exit.invoke();
            }
            return;
        }
        SplashActivity activity = (SplashActivity) owner;
        // A second tap before the main screen opens is ignored, so openMain runs once.
        if (activity.launched) {
            return;
        }
        activity.launched = true;
        // Mode 0 is MODE_PRIVATE. apply() writes in the background but updates the in-memory value
        // at once, so openMain need not wait.
        activity.getSharedPreferences("app_prefs", 0).edit().putBoolean("is_first_run", false).apply();
        activity.openMain();
    }
}
