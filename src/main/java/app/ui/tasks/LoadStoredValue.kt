/*
 * Runs a ContentWidthSaver block for the key on the IO dispatcher; unlike loadAndRefresh, no
 * document reload follows.
 */
package app.ui.tasks

import app.cloud.ContentWidthSaver
import app.cloud.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadStoredValue(store: DocumentViewModel, key: String) {
    withContext(Dispatchers.IO, ContentWidthSaver(store.preferencesManager as PreferencesManager, key, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
}
