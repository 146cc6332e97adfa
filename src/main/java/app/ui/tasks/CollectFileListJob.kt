package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

/** Collects the view model's state flow into a [FileBrowserCollector2]; never returns normally. */
internal class CollectFileListJob(private val fragment: FileBrowserFragment) {
    suspend operator fun invoke() {
        // collect suspends until the coroutine is cancelled, so any code placed after this line
        // would not run.
        fragment.fileBrowserViewModel.specialView.collect(FileBrowserCollector2(fragment, 4))
    }
}
