package app.ui.tasks

import kotlinx.coroutines.CoroutineScope

/**
 * Body: `{ preferencesManager.setKeepScreenOnForPDF(keep) }`
 *
 * Captures [owner] (the ViewModel) and [keep] (the value to store).
 */
class IoDispatchedLambda(
    private val owner: DocumentViewModel,
    private val keep: Boolean,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Stores the keep-screen-on setting for PDF from the captured value.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        owner.preferencesManager.setKeepScreenOnForPDF(keep)
    }
}
