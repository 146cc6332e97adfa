/*
 * Handles a click as a no-argument function: position 0 sends the user to the Files tab, and any
 * other position opens the fragment's folder picker.
 */
package app.ui.tasks

import com.drasabex.app.R
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.MainActivity

internal class FolderClickListener(
    private val fragment: FileBrowserFragment,
    private val index: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (index) {
            0 -> {
                // Switch to the Files tab
                val activity = fragment.requireActivity()
                // In any other host activity the click does nothing.
                if (activity is MainActivity) {
                    activity.selectBottomItem(R.id.nav_bottom_files)
                }
            }
            else -> {
                // Open the folder picker
                fragment.folderPickerLauncher.launch(null)
            }
        }
    }
}
