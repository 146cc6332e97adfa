/*
 * Runs ViewerInitCoroutine each time the fragment's view reaches STARTED, and cancels that run
 * whenever the view drops below STARTED.
 */
package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.DocumentViewerFragment

class ViewerStateCollector(
    val fragment: DocumentViewerFragment,
) {
    suspend operator fun invoke() {
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ViewerInitCoroutine(fragment)()
        }
    }
}
