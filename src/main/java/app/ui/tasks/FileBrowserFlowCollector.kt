package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

/**
 * Runs until the collecting coroutine is cancelled, so it belongs in a scope tied to the fragment.
 */
class FileBrowserFlowCollector(private val owner: FileBrowserFragment) {
    suspend fun run() {
        // Collecting a StateFlow never completes normally
        owner.fileBrowserViewModel.files.collect(FileBrowserCollector2(owner, 2))
    }
}
