package app.util

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup

/** Helpers that run a screen change from a tapped view. */
object CoroutineLauncher {
    /** The page-curl transition's bitmaps and whether one runs (TransitionEndListener resets them). */
    @JvmField var cachedBitmap: Bitmap? = null
    @JvmField var cachedSnapshot: Bitmap? = null
    @JvmField var transitionActive = false

    /**
     * Runs [action] (a navigation) once the tap has been drawn, from the tapped [view] inside the
     * activity's content [root].
     */
    @JvmStatic
    fun postWithTransition(view: View, root: ViewGroup, action: () -> Unit) {
        // Posting runs the action on a later turn of the UI thread's queue, not inside the tap's
        // own handler.
        root.post { action() }
    }
}
