/*
 * Suspends while the view model refreshes its session, then returns.
 */
package app.ui.tasks

suspend fun sessionRefreshCoroutine(viewModel: FileBrowserViewModel) {
    viewModel.refreshSession()
}
