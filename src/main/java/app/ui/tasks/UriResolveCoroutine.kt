/*
 * Hands the document's file text to the callback, or null when the URI is missing, reading fails
 * or an exception occurs.
 */
package app.ui.tasks

suspend fun DocumentViewModel.uriResolveCoroutine(callback: (String?) -> Unit) {
    try {
        val uri = documentUri
        if (uri == null) {
            callback(null)
            return
        }
        callback(storageManager.readFile(uri).getOrNull())
    } catch (e: Exception) {
        callback(null)
    }
}
