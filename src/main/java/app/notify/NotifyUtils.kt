package app.notify

import android.app.Activity
import android.view.View
import com.drasabex.app.R
import com.google.android.material.snackbar.Snackbar

/** Where the app's snackbars show and how they look. */
object NotifyUtils {
    /** The screen's root view while it is attached, else the activity's content view. */
    @JvmStatic
    fun anchorFor(activity: Activity?, root: View): View =
        if (root.isAttachedToWindow || activity == null) root else activity.findViewById(android.R.id.content) ?: root

    /** Keeps the snackbar above the bottom bar while that bar shows. */
    @JvmStatic
    fun applyStyle(snackbar: Snackbar, activity: Activity?) {
        // On screens without a bottom bar this is null, and the snackbar keeps its usual place.
        val bottomBar = activity?.findViewById<View>(R.id.bottom_navigation)
        // Only a bar that is visible and attached is used as the anchor.
        if (bottomBar != null && bottomBar.visibility == View.VISIBLE && bottomBar.isAttachedToWindow) {
            snackbar.anchorView = bottomBar
        }
    }
}
