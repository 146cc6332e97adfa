package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.CoroutineScope

/** FileBrowserSetupCoroutine's second child: the folder shown, which marks a pending open and rebuilds the breadcrumbs. */
class FileBrowserLoadCoroutine(private val fragment: FileBrowserFragment, @Suppress("UNUSED_PARAMETER") completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Kind 0 picks the directory handling in FileBrowserCollector2. It must differ from kind
        // 6, the screen-state collector's.
        fragment.fileBrowserViewModel.directory.collect(FileBrowserCollector2(fragment, 0))
    }
}
