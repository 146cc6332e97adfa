package app.ui.tasks

import androidx.lifecycle.repeatOnLifecycle

/**
 * Collects the file browser's state while its view is at least started.
 */
class FileBrowserViewCollector(
    private val fragment: com.drasabex.app.ui.FileBrowserFragment
) {

    suspend fun run() {
        // Collection stops when the view drops below STARTED and starts again on return, so the
        // collector runs afresh each time.
        fragment.viewLifecycleOwner.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
            FileBrowserFlowCollector(fragment).run()
        }
    }
}
