package app.ui.tasks

import android.net.Uri

/**
 * Reads the current document, strips its markdown, saves the plain text
 * under the document's name with a .txt extension and passes the saved
 * file's Uri to [callback], or null when anything fails.
 */
internal suspend fun exportTextCoroutine(
    viewModel: DocumentViewModel,
    callback: (Uri?) -> Unit,
) {
    try {
        val ready = viewModel.status.value as? DocumentReady ?: run {
            callback(null)
            return
        }
        val uri = viewModel.documentUri ?: run {
            callback(null)
            return
        }

        val content = viewModel.storageManager.readFile(uri).getOrThrow()
        val plainText = viewModel.stripMarkdown(content)

        // Drops only the last extension: "a.b.md" becomes "a.b"; a title without a dot is kept
        // whole.
        val fileName = ready.title.substringBeforeLast(".", ready.title)
        val outputName = "$fileName.txt"

        // A failed upload gives null through getOrNull, matching the catch path.
        callback(viewModel.uploadFile(outputName, plainText, "text/plain", "Text").getOrNull())
    } catch (e: Exception) {
        callback(null)
    }
}
