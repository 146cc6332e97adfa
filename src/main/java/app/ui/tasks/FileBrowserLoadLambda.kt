package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.CoroutineScope

/** Collects the file browser view model's events for the fragment. */
class FileBrowserLoadLambda(
    private val fragment: FileBrowserFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends for as long as the events flow runs, handing each event to the fragment in
        // order.
        fragment.viewModel.events.collect(FileBrowserCollector2(fragment, 1))
    }
}
