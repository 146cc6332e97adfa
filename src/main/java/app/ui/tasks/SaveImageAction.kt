/*
 * Saves PNG bytes for the ready document through viewModel.uploadBytes into an Images folder, then
 * passes the resulting Uri to the callback, or null when the document is not ready, the upload
 * fails or anything throws.
 */
package app.ui.tasks

class SaveImageAction(
    private val viewModel: DocumentViewModel,
    private val imageBytes: ByteArray,
    private val callback: (android.net.Uri?) -> Unit
) {
    suspend fun run() {
        try {
            val ready = viewModel.statusState.value as? DocumentReady
            if (ready == null) {
                callback(null)
                return
            }
            // Drops only the last extension, e.g. "notes.v2.md" becomes "notes.v2"; a title with
            // no dot is kept whole.
            val baseName = ready.title.substringBeforeLast(".", ready.title)
            val result = viewModel.uploadBytes(
                fileName = "$baseName.png",
                bytes = imageBytes,
                mimeType = "image/png",
                folder = "Images"
            )
            callback(result.getOrNull())
        } catch (e: Exception) {
            callback(null)
        }
    }
}
