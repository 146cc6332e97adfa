/*
 * A reusable action that navigates from saved exports to the media viewer with the given
 * arguments, with all four transition animations set to zero.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.SavedExportsFragment

class MediaViewerNavigation(private val fragment: SavedExportsFragment, private val args: Bundle) : () -> Unit {
    override fun invoke() {
        val options = NavOptions.Builder().setEnterAnim(0).setExitAnim(0).setPopEnterAnim(0)
            .setPopExitAnim(0).build()
        fragment.findNavController().navigate(R.id.action_savedExports_to_mediaViewer, args, options)
    }
}
