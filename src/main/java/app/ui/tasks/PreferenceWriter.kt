package app.ui.tasks

/**
 * Stores the flag in the preferences on the IO dispatcher.
 */
class PreferenceWriter(
    private val controller: DocumentViewModel,
    private val enabled: Boolean
) {

    suspend fun run() {
        // The write runs on IO so the preference store is never touched on the caller's thread.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            app.cloud.SetShowLineNumbersAction(controller.preferencesManager, enabled, null).invokeSuspend(Unit)
        }
    }
}
