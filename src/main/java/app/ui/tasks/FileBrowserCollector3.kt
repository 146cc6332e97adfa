package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.CoroutineScope

/** FileBrowserSetupCoroutine's first child: the view model's screen state, shown by the fragment. */
class FileBrowserCollector3(private val fragment: FileBrowserFragment, @Suppress("UNUSED_PARAMETER") completion: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Kind 6 picks the screen-state handling in FileBrowserCollector2. collect returns only
        // when the flow ends or this coroutine is cancelled.
        fragment.fileBrowserViewModel.uiState.collect(FileBrowserCollector2(fragment, 6))
    }
}
