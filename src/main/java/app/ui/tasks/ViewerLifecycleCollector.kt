/*
 * Runs ViewerStateCollector each time the viewer's view lifecycle reaches STARTED, cancels it when
 * the lifecycle drops below STARTED, and suspends until it is destroyed.
 */
package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.DocumentViewerFragment

suspend fun viewerLifecycleCollector(fragment: DocumentViewerFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, ViewerStateCollector(fragment))
}
