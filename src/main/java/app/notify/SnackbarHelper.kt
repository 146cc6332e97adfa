package app.notify

import android.app.Activity
import android.view.View
import com.drasabex.app.ui.MainActivity
import com.google.android.material.snackbar.Snackbar

/**
 * Where the app's snackbars go: on the main screen they sit above the bottom bar; elsewhere they
 * use the view they are made for.
 */
object SnackbarHelper {
    /** The view to make a snackbar on: the screen's content view when there is an activity. */
    @JvmStatic
    fun findParentView(activity: Activity?, view: View): View =
        activity?.findViewById(android.R.id.content) ?: view

    /** Anchors the snackbar above the main screen's bottom bar while that bar is shown. */
    @JvmStatic
    fun attach(snackbar: Snackbar, activity: Activity?) {
        // Outside the main screen, or without its binding, the snackbar is left as it is.
        val bottomBar = (activity as? MainActivity)?.binding?.bottomNavigation ?: return
        // Only visibility is checked here, not whether the bar is attached.
        if (bottomBar.visibility == View.VISIBLE) snackbar.anchorView = bottomBar
    }
}
