package app.cloud

import android.graphics.Bitmap
import android.util.LruCache

/** Thumbnails in memory, by cache key, up to an eighth of the app's heap (sized in KiB). */
class ThumbnailMemoryCache : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
    /**
     * Sizes are counted in KiB to match the limit. A 1 MiB bitmap counts 1024, and one under 1 KiB
     * counts 0.
     */
    override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount / 1024
}
