package app.ui.tasks

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.FileBrowserFragment

/** Navigates from the file browser to the media viewer (images and PDFs) with the given arguments. */
class NavigateToMediaViewerLambda(
    private val fragment: FileBrowserFragment,
    private val args: Bundle
) : () -> Unit {
    override fun invoke() {
        // All four animations are 0, meaning none. The viewer appears at once, and going back is
        // instant too.
        val navOptions = NavOptions.Builder()
            .setEnterAnim(0)
            .setExitAnim(0)
            .setPopEnterAnim(0)
            .setPopExitAnim(0)
            .build()
        fragment.findNavController().navigate(R.id.action_fileBrowser_to_mediaViewer, args, navOptions)
    }
}
