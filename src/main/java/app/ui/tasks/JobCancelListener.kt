package app.ui.tasks

import android.content.DialogInterface
import kotlinx.coroutines.Job

/**
 * R8 lambda group of the app's dialog cancel listeners; kind 1 (GitHubAuthCoroutine): cancelling
 * the device-code dialog stops the polling job.
 */
class JobCancelListener(private val job: Job, private val kind: Int) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        job.cancel()
    }
}
