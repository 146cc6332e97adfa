package app.util

import android.view.View
import android.view.ViewGroup

/** Helpers that run a screen change from a tapped view. */
object CoroutineLauncher {
    /**
     * Runs [action] (a navigation) once the tap has been drawn, from the tapped [view] inside the
     * activity's content [root].
     */
    @JvmStatic
    fun postWithTransition(view: View, root: ViewGroup, action: () -> Unit) {
        root.post { action() }
    }
}
