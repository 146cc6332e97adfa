/*
 * Runs a FontFamilySaver for the given key on the IO dispatcher, then reloads the document once it
 * finishes.
 */
package app.ui.tasks

import app.cloud.FontFamilySaver
import app.cloud.PreferencesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadAndRefresh(store: DocumentViewModel, key: String) {
    withContext(Dispatchers.IO, FontFamilySaver(store.preferencesManager as PreferencesManager, key))
    store.reloadDocument()
}
