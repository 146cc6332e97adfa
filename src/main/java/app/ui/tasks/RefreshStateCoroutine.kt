/*
 * Runs the view model's refreshSession as a coroutine task and ignores the scope it receives.
 */
package app.ui.tasks

import kotlinx.coroutines.CoroutineScope

class RefreshStateCoroutine(
    private val repository: FileBrowserViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(
        coroutineScope: CoroutineScope
    ) {
        return repository.refreshSession()
    }
}
