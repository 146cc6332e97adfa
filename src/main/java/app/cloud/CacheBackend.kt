package app.cloud

import android.graphics.Bitmap
import android.net.Uri

/** Where generated thumbnails are kept (memory and disk), by the file's uri. */
interface CacheBackend {
    /**
     * Null when no thumbnail is kept for the uri.
     */
    suspend fun fetchThumbnail(uri: Uri): Bitmap?

    suspend fun storeThumbnail(uri: Uri, bitmap: Bitmap)

    suspend fun removeThumbnail(uri: Uri)
}
