/*
 * Runs a CodeWrapPrefSaver built from the preferences manager and the force flag on the IO
 * dispatcher, suspending until it finishes.
 */
package app.ui.tasks

import app.cloud.CodeWrapPrefSaver
import app.cloud.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DocumentViewModel.refreshProvider(force: Boolean) {
    withContext(Dispatchers.IO, CodeWrapPrefSaver(preferencesManager as PreferencesManager, force, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
}
