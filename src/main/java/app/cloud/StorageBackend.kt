package app.cloud

import android.graphics.Bitmap
import android.net.Uri

/** Renders thumbnails: a PDF's first page, or a text card from a file's text. */
interface StorageBackend {
    suspend fun loadThumbnail(uri: Uri, filename: String): Bitmap?
}
