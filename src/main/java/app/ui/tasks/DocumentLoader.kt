/*
 * Fetches a document URI into the view model, with a two-minute timeout and a slow-load notice
 * running alongside. Unless skipLoad is set, it first shows a loading message, resets the status,
 * may restore a saved value into savedZoom, and sets crash report keys. A successful fetch goes to
 * host.loadDocument, while a timeout or failure becomes an ErrorState. Afterwards host.reload runs
 * and loadingState takes the URI's starred flag.
 */
package app.ui.tasks

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.cloud.LoadAutoSaveScrollAction
import app.cloud.LoadScrollPositionAction

class DocumentLoader(val skipLoad: Boolean, val host: DocumentViewModel, val uri: Uri) {
    suspend fun CoroutineScope.load() {
        var loadNoticeJob: Job? = null
        if (!skipLoad) {
            host.messageState.value = "Loading document\u2026"
            host.statusState.value = EmptyState2.instance
            val scrollSnap = withContext(Dispatchers.IO, LoadAutoSaveScrollAction(host.preferencesManager, null) as suspend CoroutineScope.() -> Boolean)
            // The per-URI saved value is read only when the auto-save setting is true, and a null
            // result leaves savedZoom as it was.
            if (scrollSnap) { val savedPos = withContext(Dispatchers.IO, LoadScrollPositionAction(host.preferencesManager, uri, null) as suspend CoroutineScope.() -> Float?); if (savedPos != null) host.savedZoom = savedPos }

            // Crash report keys describing the opened document
            val cf = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
            val ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(
                uri.toString()
            ) ?: "unknown"
            cf.setCustomKey("current_document_extension", ext)
            cf.setCustomKey("current_document_provider", uri.scheme ?: "unknown")
        }

        // The notice is a child job of this scope, so every exit path below cancels it to stop it
        // firing after loading ends.
        if (!skipLoad) loadNoticeJob = launch { SlowLoadNotifier(host) }
        try {
            val timeoutMs = 120_000L
            // A null here means the 120 000 ms limit ran out, which is handled apart from a failed
            // Result.
            val result = withTimeoutOrNull(timeoutMs) { host.uriFetch(uri) }
            loadNoticeJob?.cancel()

            if (result == null) {
                host.statusState.value = ErrorState(
                    "Loading timed out. The file may be too large for your current network speed. Please try again or switch to a faster connection."
                )
            } else {
                result.fold(
                    onSuccess = { content -> host.loadDocument(
                        content,
                        uri,
                        skipLoad
                    ) },
                    onFailure = { error -> host.statusState.value = ErrorState(error.message ?: "Failed to read file") }
                )
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown so the caller's scope stays cancelled and reload is
            // skipped.
            loadNoticeJob?.cancel(); throw e
        } catch (e: Exception) {
            loadNoticeJob?.cancel()
            // Any other exception becomes an error status and still falls through to reload below.
            host.statusState.value = ErrorState(e.message ?: "Unknown error occurred")
        }
        host.reload()
        host.loadingState.value = host.preferencesManager.isStarred(uri)
    }
}
