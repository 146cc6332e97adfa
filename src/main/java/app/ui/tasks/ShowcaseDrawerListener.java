/*
 * Starts the navigation-drawer showcase the first time the drawer opens, unless a shared
 * preference marks the showcase as done. The showcaseShown flag stops repeat launches for the life
 * of this listener, even before that preference is written.
 */
package app.ui.tasks;

import android.content.Context;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.drasabex.app.ui.FileBrowserFragment;

public final class ShowcaseDrawerListener extends DrawerLayout.SimpleDrawerListener {

    public boolean showcaseShown;
    public final FileBrowserFragment fragment;
    public final NavigationView navigationView;

    public ShowcaseDrawerListener(FileBrowserFragment fragment, NavigationView navigationView) {
        this.fragment = fragment;
        this.navigationView = navigationView;
    }

    @Override
    public final void onDrawerOpened(View view) {
        if (this.showcaseShown) return;
        final FileBrowserFragment fbf = this.fragment;
        final Context context = fbf.requireContext();
        // The drawer showcase is shown only until it has been marked as done.
        if (context.getSharedPreferences("drasabex_showcase_prefs", 0).getBoolean("showcase_nav_drawer_done", false)) return;
        this.showcaseShown = true;
        final View anchor = this.navigationView;
        // Posted on the navigation view, so it runs on the main thread after 400 ms, with the
        // fragment, the view and this listener passed in.
        anchor.postDelayed(new androidx.room.e_2(fbf, anchor, this, 14), 400L);

    }
}
