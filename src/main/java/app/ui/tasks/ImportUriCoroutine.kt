package app.ui.tasks

import android.net.Uri

/** Opens the directory the storage manager supplies, or else the first
 * directory on the navigation stack. */
internal suspend fun importUriCoroutine(viewModel: FileBrowserViewModel) {
    val uri: Uri? = viewModel.getCurrentStorage().getAccount() as Uri?
    if (uri != null) {
        // The stack is cleared before navigating so the root becomes the only entry.
        viewModel.localStack.clear()
        viewModel.navigateToDirectory(uri)
    } else {
        val stack = viewModel.getNavStack()
        // An empty stack leaves the browser where it is.
        if (stack.isNotEmpty()) viewModel.navigateToDirectory(stack.first().second)
    }
}
