package app.ui.tasks

import android.net.Uri
import android.util.Log
import com.drasabex.app.ui.DocumentViewerFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads an image to the local cache (if needed) and opens the viewer.
 */
suspend fun fullscreenImageLoader(fragment: DocumentViewerFragment, url: String) {
    try {
        // Derive the cache file name from the last path segment of the URL
        var fileName: String? = url.substringAfterLast('/').substringBefore('?')
        // A URL ending in a segment with no dot (e.g. ".../download?id=3" gives "download") falls
        // back to the fixed name, so such images share one cache file.
        if (!fileName!!.contains('.')) fileName = null
        if (fileName == null) fileName = "image.png"

        val cacheFile = File(fragment.requireContext().cacheDir, "media_cache/inline_$fileName")
        cacheFile.parentFile?.mkdirs()

        // An empty file counts as missing, so a download that wrote nothing is retried next time.
        if (!cacheFile.exists() || cacheFile.length() == 0L) {
            withContext(Dispatchers.IO) {
                FileDownloader(url, fragment, cacheFile).download()
            }
        }
        
        // Checked again after the download, since it may leave the file absent or empty without
        // throwing.
        if (cacheFile.exists() && cacheFile.length() > 0) {
            fragment.openMediaViewer(Uri.fromFile(cacheFile), fileName)
        } else {
            fragment.showSnackbar(-1, "Failed to download image")
        }
    } catch (e: Exception) {
        Log.e("DocumentViewer", "Failed to download image for fullscreen", e)
        fragment.showSnackbar(-1, "Failed to open image: ${e.message}")
    }
}
