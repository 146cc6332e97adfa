package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.FileBrowserFragment

/** Runs [NetworkStatusCollector] whenever the view lifecycle is at least STARTED. */
internal class ObserveFileBrowserJob(private val fragment: FileBrowserFragment) {
    suspend operator fun invoke() {
        // Collection is cancelled when the view stops and restarts on each STARTED, so no
        // collection runs while the view is in the background.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            NetworkStatusCollector(fragment).collectNetworkStatus()
        }
    }
}
