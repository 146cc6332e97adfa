/*
 * Wraps the main activity's layout. inflate builds the view tree, and the private constructor
 * looks up the bottom navigation and the navigation drawer by id once. The top view is a
 * DrawerLayout held under two field names, both pointing to the same object.
 */
package com.drasabex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.drasabex.app.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/** View binding of res/layout/activity_main.xml. */
public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout rootLayout;
    public final DrawerLayout drawerLayout;
    public final BottomNavigationView bottomNavigation;
    public final NavigationView navigationView;

    private ActivityMainBinding(DrawerLayout root) {
        this.rootLayout = root;
        this.drawerLayout = root;
        this.bottomNavigation = root.findViewById(R.id.bottom_navigation);
        this.navigationView = root.findViewById(R.id.navigation_view);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent, so nothing is attached here; the caller must attach the
        // returned root itself, for instance with setContentView.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public View getRoot() {
        return rootLayout;
    }
}
