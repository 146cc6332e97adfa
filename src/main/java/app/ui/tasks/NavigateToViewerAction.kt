/*
 * Navigates from the file browser to the document viewer destination with the given argument
 * bundle.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.FileBrowserFragment

class NavigateToViewerAction(
    private val fragment: FileBrowserFragment,
    private val args: Bundle
) : () -> Unit {
    override fun invoke() {
        // All four animation resources are set to 0, which means none, so the switch to the viewer
        // and the return to the browser both happen without transitions.
        val navOptions = NavOptions.Builder()
            .setEnterAnim(0)
            .setExitAnim(0)
            .setPopEnterAnim(0)
            .setPopExitAnim(0)
            .build()
        fragment.findNavController().navigate(R.id.action_fileBrowser_to_documentViewer, args, navOptions)
    }
}
