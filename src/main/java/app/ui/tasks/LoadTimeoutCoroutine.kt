/*
 * Resets the browser to idle and loading with no message, then runs GitHubTimeoutJob under a
 * 15-second limit.
 */
package app.ui.tasks

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal class LoadTimeoutCoroutine(
    private val model: FileBrowserViewModel,
) {
    suspend operator fun invoke() {
        val timeoutSec = 15L
        val timeoutMs = timeoutSec * 1000L

        model.uiState.value = IdleState
        model.loadingState.value = true
        model.messageState.value = null

        try {
            withTimeout(timeoutMs) {
                GitHubTimeoutJob(model, null)()
            }
        } catch (timeout: TimeoutCancellationException) {
            // withTimeout cancels the job after 15000 ms and throws, and the exception becomes a
            // SearchError here.
            model.uiState.value = SearchError("Loading timed out. Please try again.")
        }
    }
}
