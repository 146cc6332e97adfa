/*
 * Navigates from the starred-files screen to the media viewer through the navigation action,
 * passing the given arguments bundle unchanged.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.StarredFilesFragment

class OpenMediaViewerAction(
    private val fragment: StarredFilesFragment,
    private val args: Bundle
) : () -> Unit {
    override operator fun invoke() {
        // Resource id 0 is used for all four animations, pop ones included, so the forward and
        // back transitions run without animation.
        val navOptions: NavOptions =
            NavOptions.Builder()
                .setEnterAnim(0)
                .setExitAnim(0)
                .setPopEnterAnim(0)
                .setPopExitAnim(0)
                .build()
        fragment.findNavController()
            .navigate(
                resId = R.id.action_starredFiles_to_mediaViewer,
                args = args,
                navOptions = navOptions
            )
    }
}
