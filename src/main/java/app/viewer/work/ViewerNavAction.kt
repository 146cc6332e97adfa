package app.viewer.work

import androidx.navigation.fragment.findNavController

import com.drasabex.app.ui.viewer.MediaViewerFragment

/**
 * Kind 0 toggles the system bars and the app bar; any other value navigates up, but only while the
 * fragment is still added.
 */
class ViewerNavAction(private val fragment: MediaViewerFragment, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> fragment.toggleSystemBars()
            else -> if (fragment.isAdded) fragment.findNavController().navigateUp()
        }
    }
}
