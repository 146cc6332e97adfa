/*
 * Delegates to the view model's refresh as a suspending call.
 */
package app.ui.tasks

internal suspend fun refreshProviderFiles(viewModel: FileBrowserViewModel) {
    viewModel.refresh()
}
