/*
 * Runs FileBrowserSetupCoroutine each time the fragment's view lifecycle reaches STARTED and
 * cancels it below STARTED, suspending until that lifecycle is destroyed.
 */
package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.FileBrowserFragment

internal suspend fun collectFileBrowserState(fragment: FileBrowserFragment) {
    @Suppress("UNCHECKED_CAST")
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, FileBrowserSetupCoroutine(fragment, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
}
