package app.ui.tasks

import android.view.View
import androidx.navigation.fragment.findNavController
import com.drasabex.app.ui.DocumentViewerFragment

/** Kind 0 navigates up, kind 1 enters immersive mode and shows the overlay, any other kind hides the overlay. */
internal class NavigationAction(private val fragment: DocumentViewerFragment, private val kind: Int) : () -> Unit {
    private fun run2() {
        when (kind) {
            // navigateUp is skipped once the fragment is detached, where findNavController could
            // fail.
            0 -> { if (fragment.isAdded) fragment.findNavController().navigateUp() }
            // Immersive mode is toggled only when it is off, so running this again never switches
            // it back.
            1 -> { if (!fragment.barsVisible) fragment.toggleImmersiveMode(); fragment.binding!!.overlayView.visibility = View.VISIBLE }
            else -> { fragment.binding!!.overlayView.visibility = View.GONE }
        }
    }
    override fun invoke(): Unit = run2()
}
