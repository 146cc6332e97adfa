package app.ui.tasks

import kotlinx.coroutines.CoroutineScope

/** Loads the recent files of the given view model. */
class TriggerLambda(
    private val controller: FileBrowserViewModel,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Delegates to loadRecentFiles each time it is invoked.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        controller.loadRecentFiles()
    }
}
