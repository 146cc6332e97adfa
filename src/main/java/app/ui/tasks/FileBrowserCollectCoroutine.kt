package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment

/**
 * Collects the file browser view model's state flow for as long as the
 * calling coroutine is active.
 */
internal suspend fun fileBrowserCollectCoroutine(fragment: FileBrowserFragment) {
    // collect never returns on its own; it ends only when the calling coroutine is cancelled.
    fragment.fileBrowserViewModel.provider.collect(FileBrowserCollector2(fragment, 5))
}
