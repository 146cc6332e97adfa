package app.cloud

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import android.net.Uri
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withPermit

/**
 * Handles the logic of deciding whether to generate a thumbnail and performing the actual generation
 * for a single URI. This includes PDF-specific logic and exclusions.
 */
class ThumbnailGenerator(
    private val manager: ThumbnailGenerator2,
    private val uri: Uri,
    private val fileName: String
) {
    /**
     * Returns a cached bitmap, a freshly rendered one, or null when the item is excluded or
     * rendering throws.
     */
    suspend fun generate(): android.graphics.Bitmap? {
        // 1. Check cache first
        val cachedBitmap = manager.source.fetchThumbnail(uri)
        if (cachedBitmap != null) {
            return cachedBitmap
        }

        val lowercasedUri = uri.toString().lowercase()
        val lowercasedPath = uri.path?.lowercase() ?: ""
        val isLikelyPdfContent = fileName.startsWith("%PDF")
        // PDF is assumed from a ".pdf" ending on the full URI or its path, or from a file name
        // starting with "%PDF"; the extension check is case-insensitive.
        val shouldGenerate = lowercasedUri.endsWith(".pdf") ||
            lowercasedPath.endsWith(".pdf") ||
            isLikelyPdfContent

        // 2. Exclusion Logic
        // Without any PDF hint there must be text to render from
        if (!shouldGenerate && fileName.isBlank()) {
            return null
        }

        // Skip known non-PDF extensions
        val skipExtensions = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg")
        // Takes the text after the last dot of the final segment, so "photo.JPG" gives "jpg"; a
        // segment without a dot gives "" and is not skipped.
        val extension = uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase() ?: ""
        // This check runs even when a PDF hint matched, so a URI ending ".png" whose name starts
        // with "%PDF" is still skipped.
        if (extension in skipExtensions) {
            return null
        }

        // 3. Generation limited by the semaphore
        return manager.renderPermits.withPermit {
            try {
                if (shouldGenerate) {
                    suspendCoroutineUninterceptedOrReturn<android.graphics.Bitmap?> { ThumbnailGenerator2.runOnIo(uri, manager, it) } as android.graphics.Bitmap?
                } else {
                    // Only the first 500 characters of the name are passed to the path-based
                    // renderer.
                    suspendCoroutineUninterceptedOrReturn<android.graphics.Bitmap?> { ThumbnailGenerator2.runOnMain(manager, fileName.take(500), it) } as android.graphics.Bitmap?
                }.also { bitmap ->
                    if (bitmap != null) {
                        manager.source.storeThumbnail(uri, bitmap)
                        Log.d("ThumbnailGenerator", "Successfully generated and cached thumbnail for $uri")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e("ThumbnailGenerator", "Failed to generate thumbnail for $uri", e)
                null
            }
        }
    }
}
