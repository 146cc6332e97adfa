package app.ui.tasks

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

/** Where the viewer's snackbars show, and how. */
object SnackbarUtils {
    /** The activity's content view, or [fallback] without an activity. */
    fun findParent(activity: Activity?, fallback: View): View =
        activity?.findViewById(android.R.id.content) ?: fallback

    fun applyStyle(snackbar: Snackbar, activity: Activity?) {
        // Allows up to three lines, so longer messages such as error details are not cut at the
        // default two.
        snackbar.setTextMaxLines(3)
    }
}
