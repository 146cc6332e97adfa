/*
 * Suspends while the file browser view model refreshes its session.
 */
package app.ui.tasks

suspend fun AuthRefreshJob(fragment: FileBrowserViewModel) {
            fragment.refreshSession()
        }
