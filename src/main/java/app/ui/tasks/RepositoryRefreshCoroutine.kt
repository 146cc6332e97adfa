/*
 * Stores a preference keyed by fileKey through the preferences manager, then reloads the document
 * so it takes effect.
 */
package app.ui.tasks

class RepositoryRefreshCoroutine(private val viewModel: DocumentViewModel, private val fileKey: String) {
    suspend fun run() {
        val preferences = viewModel.preferencesManager
        preferences.setSyntaxThemeUseSystem(fileKey)
        viewModel.reloadDocument()
    }
}
