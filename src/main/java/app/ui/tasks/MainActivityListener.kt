/*
 * One listener object serves the splash exit animation, the runtime permission result and item
 * selection for both the drawer and the bottom bar. The constructor's type decides which selection
 * branch runs: 2 gives the drawer behaviour, and any other value gives the bottom bar behaviour.
 * The splash handler hides the bottom bar and navigation host first, then animates them in while
 * the splash fades. Bottom bar items talk to the file browser through fragment results and a
 * back-stack pop to it. The listener reads and writes activity state such as ignoringSelection and
 * savedOrientation.
 */
package app.ui.tasks

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.activity.result.ActivityResultCallback
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.view.GravityCompat
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.navigation.NavigationView
import com.drasabex.app.R
import app.cloud.CloudProvider
import app.notify.AppLogger
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.MainActivity

/**
 * The same class is registered for different callbacks, so each menu needs an instance built with
 * the type value its branch expects.
 */
class MainActivityListener(
    private val activity: MainActivity,
    private val type: Int
) : SplashScreen.OnExitAnimationListener,
    ActivityResultCallback<Map<String, Boolean>>,
    NavigationView.OnNavigationItemSelectedListener,
    NavigationBarView.OnItemSelectedListener {

    override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {
        val splashView = splashScreenViewProvider.view
        val binding = activity.binding

        if (binding != null) {
            // Pre-set initial states for reveal animations
            binding.bottomNavigation.translationY = binding.bottomNavigation.height.toFloat()
            binding.bottomNavigation.alpha = 0f

            val navHost = activity.findViewById<View>(R.id.nav_host_fragment)
            navHost?.alpha = 0f
            navHost?.scaleX = 0.98f
            navHost?.scaleY = 0.98f

            // With an external link pending, the bar is left transparent and shifted down here
            // instead of sliding in.
            if (!activity.externalLinkPending) {
                binding.bottomNavigation.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(600)
                    .setStartDelay(150)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            }

            // The host fades and grows from 98% to full size between 200 ms and 600 ms, so it ends
            // together with the bar's animation (150 + 600 = 750 ms starts later).
            navHost?.animate()
                ?.alpha(1f)
                ?.scaleX(1f)
                ?.scaleY(1f)
                ?.setDuration(400)
                ?.setStartDelay(200)
                ?.setInterpolator(DecelerateInterpolator())
                ?.start()
        }

        // A failing icon animation is only logged, so the splash fade and removal below still run.
        try {
            splashScreenViewProvider.iconView?.animate()
                ?.scaleX(5f)
                ?.scaleY(5f)
                ?.rotationY(0f)
                ?.alpha(0f)
                ?.setDuration(500)
                ?.setInterpolator(AccelerateInterpolator(1.5f))
                ?.start()
        } catch (e: Exception) {
            AppLogger.error("Failed to animate splash screen icon", e)
        }

        // The splash fades from 100 ms to 600 ms. It is removed only in the end action, because
        // removing it earlier would cut the fade off.
        splashView.animate()
            .alpha(0f)
            .setDuration(500)
            .setStartDelay(100)
            .withEndAction {
                splashScreenViewProvider.remove()
            }
            .start()
    }

    /**
     * Denied permissions are only logged, and storage access is requested either way. An empty
     * result map counts as all granted, since all() is true on no values.
     */
    override fun onActivityResult(results: Map<String, Boolean>) {
        val allGranted = results.values.all { it }
        if (!allGranted) {
            AppLogger.warn(AppLogger.TAG, "Some runtime permissions were denied: $results")
        }
        activity.requestStorageAccess()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Bottom bar branch: returning true marks the item as selected, and an unknown id returns
        // false.
        return if (type != 2) {
            // While the activity's ignoringSelection is set, any item is accepted as selected
            // without navigating.
            if (!activity.ignoringSelection) {
                when (item.itemId) {
                    R.id.nav_bottom_files -> {
                        // The hard cast needs the navigation host to be present. The exports and
                        // settings branches use a safe cast and skip instead.
                        val navHostFragment = activity.supportFragmentManager
                            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                        val navController = navHostFragment.navController
                        activity.selectBottomItem(R.id.nav_bottom_files)

                        val currentDestId = navController.currentDestination?.id
                        // If the browser is already shown, it is only told that the provider
                        // changed. The safe cast means nothing happens when the primary fragment
                        // is not a FileBrowserFragment.
                        if (currentDestId == R.id.fileBrowserFragment) {
                            (navHostFragment.childFragmentManager.primaryNavigationFragment as? FileBrowserFragment)
                                ?.onProviderChanged()
                        } else {
                            activity.savedOrientation = R.id.nav_bottom_files
                            // The result is set before the pop. FragmentManager keeps a result
                            // that has no active listener and delivers it when the browser's
                            // listener starts.
                            navHostFragment.childFragmentManager.setFragmentResult("exit_recent_view", Bundle())
                            // inclusive = false keeps the browser itself on the stack. If it is
                            // not in the back stack, the pop does nothing.
                            navController.popBackStack(R.id.fileBrowserFragment, false)
                        }
                        true
                    }
                    R.id.nav_bottom_recent -> {
                        val navHostFragment = activity.supportFragmentManager
                            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                        val navController = navHostFragment.navController
                        activity.selectBottomItem(R.id.nav_bottom_recent)

                        val currentDestId = navController.currentDestination?.id
                        // When already on the browser, tapping Recent clears its filters instead
                        // of navigating.
                        if (currentDestId == R.id.fileBrowserFragment) {
                            (navHostFragment.childFragmentManager.primaryNavigationFragment as? FileBrowserFragment)
                                ?.resetFilters()
                        } else {
                            activity.savedOrientation = R.id.nav_bottom_recent
                            navHostFragment.childFragmentManager.setFragmentResult("show_recent_view", Bundle())
                            navController.popBackStack(R.id.fileBrowserFragment, false)
                        }
                        true
                    }
                    R.id.nav_bottom_exports -> {
                        val navHostFragment = activity.supportFragmentManager
                            .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
                        if (navHostFragment != null) {
                            val navController = navHostFragment.navController
                            activity.selectBottomItem(R.id.nav_bottom_exports)

                            // Navigating only when not already on the exports screen avoids
                            // stacking a second copy. A navigation failure is logged, and the item
                            // still counts as selected.
                            if (navController.currentDestination?.id != R.id.savedExportsFragment) {
                                try {
                                    navController.navigate(R.id.savedExportsFragment)
                                } catch (e: Exception) {
                                    AppLogger.error("Failed to navigate to exports", e)
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }
            } else {
                true
            }
        } else {
            // Drawer branch: five items switch the activity's provider, and the rest open screens
            // or the about dialog. An unmatched id does nothing, but the drawer still closes.
            when (item.itemId) {
                R.id.nav_local_storage -> {
                    activity.setProvider(CloudProvider.LOCAL)
                }
                R.id.nav_github -> {
                    activity.setProvider(CloudProvider.GITHUB)
                }
                R.id.nav_gitlab -> {
                    activity.setProvider(CloudProvider.GITLAB)
                }
                R.id.nav_dropbox -> {
                    activity.setProvider(CloudProvider.DROPBOX)
                }
                R.id.nav_onedrive -> {
                    activity.setProvider(CloudProvider.ONEDRIVE)
                }
                R.id.nav_starred_files -> {
                    val navHostFragment = activity.supportFragmentManager
                        .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                    navHostFragment.navController.navigate(R.id.starredFilesFragment)
                }
                R.id.nav_cloud_guide -> {
                    val navHostFragment = activity.supportFragmentManager
                        .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                    val navController = navHostFragment.navController
                    // Repeated taps on the guide do not push it again while it is shown.
                    if (navController.currentDestination?.id != R.id.cloudGuideFragment) {
                        navController.navigate(R.id.cloudGuideFragment)
                    }
                }
                R.id.nav_settings -> {
                    val navHostFragment = activity.supportFragmentManager
                        .findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
                    if (navHostFragment != null) {
                        val navController = navHostFragment.navController
                        if (navController.currentDestination?.id != R.id.settingsFragment) {
                            try {
                                navController.navigate(R.id.settingsFragment)
                            } catch (e: Exception) {
                                AppLogger.error("Failed to navigate to settings", e)
                            }
                        }
                    }
                }
                R.id.nav_about -> {
                    activity.showAboutDialog(null)
                }
            }
            // Unlike the splash handler, this requires binding to be non-null.
            activity.binding!!.drawerLayout.closeDrawer(GravityCompat.START)
            // Returning false tells NavigationView not to show the tapped drawer item as selected.
            false
        }
    }
}
