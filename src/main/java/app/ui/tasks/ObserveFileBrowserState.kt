/*
 * Collects file-browser state only while the fragment's view is at least STARTED, restarting each
 * time it returns there.
 */
package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.FileBrowserFragment

suspend fun observeFileBrowserState(fragment: FileBrowserFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        fileBrowserCollectCoroutine(fragment)
    }
}
