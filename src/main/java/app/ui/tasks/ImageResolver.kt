package app.ui.tasks

import android.net.Uri
import com.drasabex.app.ui.DocumentViewerFragment
import java.io.File

/**
 * Gives the viewer a local file for an image tapped in the page: a remote (http/https) image is
 * downloaded into the media cache once, a `drasabex-image://<scheme>/<path>` image is taken from the
 * open document's provider. Null when there is none.
 */
class ImageResolver(
    private val fragment: DocumentViewerFragment,
    private val remote: Boolean,
) {
    suspend fun resolveImage(url: String): File? {
        if (remote) {
            val name = url.substringAfterLast('/').substringBefore('?').takeIf { it.contains('.') } ?: "image.png"
            val file = File(fragment.requireContext().cacheDir, "media_cache/inline_$name")
            file.parentFile?.mkdirs()
            // An empty file counts as missing, so a download that wrote nothing is tried again.
            if (!file.exists() || file.length() == 0L) FileDownloader(url, fragment, file).download()
            return file.takeIf { it.length() > 0 }
        }
        val uri = Uri.parse(url)
        val host = uri.host ?: return null
        val path = uri.path ?: return null
        val local = fragment.contentSource.openStream(Uri.parse("$host://file$path")).getOrNull() ?: return null
        return local.path?.let { File(it) }?.takeIf { it.exists() }
    }
}
