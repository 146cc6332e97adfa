package app.ui.tasks

/**
 * Updates the stored state on the IO dispatcher, then shows the empty state.
 */
class SyncStateResetter(
    private val syncModel: app.ui.tasks.FileBrowserViewModel
) {

    suspend fun run() {
        // The first-launch state is saved before the flag is cleared, so the empty state only
        // shows after the save completes.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            app.cloud.FirstLaunchSaver(syncModel.preferencesManager, null).invokeSuspend(Unit)
        }
        syncModel.firstLoad = false
        syncModel.showEmptyState()
    }
}
