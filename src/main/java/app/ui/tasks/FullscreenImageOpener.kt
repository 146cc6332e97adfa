/*
 * Turns a viewer image link into a storage URI, opens it through the fragment's content source and
 * hands the result to the media viewer. A snackbar is shown when the open yields nothing or
 * anything throws.
 */
package app.ui.tasks

import android.net.Uri
import android.util.Log
import com.drasabex.app.ui.DocumentViewerFragment

suspend fun FullscreenImageOpener(fragment: DocumentViewerFragment, url: String) {
    try {
        val uri = Uri.parse(url)
        val host = uri.host ?: return
        val path = uri.path ?: return
        val reconstructedUri = Uri.parse("$host://file$path")

        val provider = fragment.contentSource
            ?: throw UninitializedPropertyAccessException("storageManagerDep")

        val imageUri = provider.openStream(reconstructedUri).getOrNull()

        if (imageUri != null) {
            val fileName = path.substringAfterLast('/', path)
            fragment.openMediaViewer(imageUri, fileName)
        } else {
            fragment.showSnackbar(-1, "Failed to download image")
        }
    }
    catch (exception: Exception) {
        Log.e("DocumentViewer", "Failed to open drasabex-image for fullscreen", exception)
        fragment.showSnackbar(-1, "Failed to open image: ${exception.message}")
    }
}
