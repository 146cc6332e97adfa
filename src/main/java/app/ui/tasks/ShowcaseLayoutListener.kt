/*
 * Builds and starts the first-run guided tour of the file browser once the bottom navigation has
 * been laid out. Each candidate view becomes a TapTarget over a square around its on-screen
 * centre, paired with a flag for whether it is drawn circular. Targets are collected in order:
 * three bottom-navigation items, the folder-picker button, then the optional search, view-switch
 * and sort buttons. The collected steps go to ShowcaseTour from step 0, with a main-thread handler
 * and a completion callback that runs a CacheDirInitializer for the bottom navigation.
 */
package app.ui.tasks

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drasabex.app.R
import app.cloud.CacheDirInitializer
import com.getkeepsafe.taptargetview.TapTarget
import kotlin.jvm.internal.Ref

class ShowcaseLayoutListener(
    private val activity: FragmentActivity,
    private val selectFolderButton: FloatingActionButton,
    private val searchButton: View?,
    private val switchViewButton: View?,
    private val sortButton: View?,
    private val bottomNav: BottomNavigationView,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // The listener detaches on its first call; global layout fires on every layout pass, so
        // otherwise the tour would be rebuilt and restarted each time.
        bottomNav.viewTreeObserver.removeOnGlobalLayoutListener(this)

        fun addTarget(
            density: Float,
            steps: ArrayList<Pair<Boolean, TapTarget>>,
            view: View?,
            title: String,
            desc: String,
            circular: Boolean,
            sizeDp: Int
        ) {
            // Absent, hidden or not-yet-measured views add no step, so the tour gets fewer steps
            // rather than targets at wrong positions.
            if (view == null || view.visibility != View.VISIBLE ||
                view.width == 0 ||
                view.height == 0
            ) return

            val loc = IntArray(2)
            view.getLocationOnScreen(loc)

            // For a 48x48 view at screen position (100, 200), the centre is (124, 224).
            val centerX = loc[0] + view.width / 2
            val centerY = loc[1] + view.height / 2

            // This converts sizeDp to pixels: 36 dp at density 3.0 gives a radius of 108, so the
            // bounds are a 216-pixel square.
            val radius = (sizeDp * density).toInt()
            val bounds =
                Rect(
                    centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius
                )

            // The Boolean in the pair is the circular argument, carried alongside the target for
            // ShowcaseTour to read.
            steps += Pair(circular, TapTarget.forBounds(bounds, title, desc).apply {
                outerCircleColor(R.color.md_theme_light_primary)
                outerCircleAlpha(0.96f)
                targetCircleColor(android.R.color.white)
                titleTextSize(18)
                descriptionTextSize(13)
                titleTextColor(android.R.color.white)
                descriptionTextColor(android.R.color.white)
                dimColor(android.R.color.black)
                drawShadow(true)
                cancelable(false)
                tintTarget(false)
                transparentTarget(true)
                targetRadius(sizeDp)
            })
        }

        val steps = ArrayList<Pair<Boolean, TapTarget>>()
        val density = activity.resources.displayMetrics.density

        // Bottom navigation targets
        addTarget(
            density,
            steps,
            bottomNav.findViewById(R.id.nav_bottom_files),
            "Browse Your Files",
            "Tap here to open local & cloud markdown files",
            false,
            36
        )
        addTarget(
            density,
            steps,
            bottomNav.findViewById(R.id.nav_bottom_recent),
            "Recent Files",
            "Quickly access your recently opened documents",
            false,
            36
        )
        addTarget(
            density,
            steps,
            bottomNav.findViewById(R.id.nav_bottom_exports),
            "Saved Exports",
            "Find your exported HTML, PDF & text files here",
            false,
            36
        )

        // FAB button
        addTarget(
            density, steps, selectFolderButton,
            "Select a Folder",
            "Choose a folder on your device to start browsing markdown files",
            false, 36
        )

        addTarget(
            density,
            steps,
            searchButton,
            "Search Files",
            "Find markdown files instantly by name",
            true,
            25
        )
        addTarget(
            density,
            steps,
            switchViewButton,
            "Switch View",
            "Toggle between list and grid view",
            true,
            25
        )
        addTarget(
            density,
            steps,
            sortButton,
            "Sort Files",
            "Sort your files by name, date, or size",
            true,
            25
        )

        // The initializer is invoked only from the lambda given to showStep, so when there are no
        // steps it never runs.
        val initializer = CacheDirInitializer(bottomNav, 1)
        if (steps.isNotEmpty()) {
            // Any overlays already present are cleared before step 0 is shown.
            ShowcaseTour.dismissOverlays(activity)
            // Fresh Ref holders are created on each call, so no flag or object carries over from
            // an earlier tour.
            ShowcaseTour.showStep(
                0,
                activity,
                Handler(Looper.getMainLooper()),
                "showcase_file_browser_done",
                steps,
                { initializer() },
                Ref.BooleanRef(),
                Ref.BooleanRef(),
                Ref.ObjectRef()
            )
        }
    }
}
