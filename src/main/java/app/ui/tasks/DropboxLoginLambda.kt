/*
 * Builds a view intent from the fragment's dropboxAuthManager and starts it as an activity; the
 * coroutine scope argument is not used.
 */
package app.ui.tasks

import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.CoroutineScope

/** Starts the Dropbox sign-in activity. */
class DropboxLoginLambda(
    private val fragment: FileBrowserFragment,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val authIntent = fragment.dropboxAuthManager.createViewIntent()
        fragment.startActivity(authIntent)
    }
}
