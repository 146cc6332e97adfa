package app.ui.tasks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.drasabex.app.ui.FileBrowserFragment

/** Runs the file browser's collectors whenever the fragment's view is at
 * least STARTED. */
internal suspend fun fileBrowserStartCoroutine(fragment: FileBrowserFragment) {
    // Collection stops below STARTED and restarts from scratch on each return to STARTED, so
    // collectors must tolerate re-subscription.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        CollectFileListJob(fragment)()
    }
}
