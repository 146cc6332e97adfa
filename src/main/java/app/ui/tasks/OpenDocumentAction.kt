/*
 * Opens the document viewer from the starred-files screen with the given arguments. All four
 * animation ids are zero, so none of the enter, exit or pop transitions is animated.
 */
package app.ui.tasks

import android.os.Bundle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.drasabex.app.R
import com.drasabex.app.ui.StarredFilesFragment

internal class OpenDocumentAction(private val fragment: StarredFilesFragment, private val arguments: Bundle) : () -> Unit {
    override fun invoke() {
        val navOptions = NavOptions.Builder().setEnterAnim(0).setExitAnim(0).setPopEnterAnim(0).setPopExitAnim(0).build()
        fragment.findNavController().navigate(R.id.action_starredFiles_to_documentViewer, arguments, navOptions)
    }
}
