package app.cloud

import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import kotlin.jvm.internal.Lambda

/**
 * One lambda type whose work is chosen by kind; payload must have the type that kind casts it to,
 * or the call fails with ClassCastException.
 */
class CacheDirInitializer(@JvmField val payload: Any?, @JvmField val kind: Int) : Lambda<Any?>(0), () -> Any? {

    /**
     * Reached for kind 3, which returns payload as is (kinds 4 and up of the group were okhttp's and
     * okio's own lambdas).
     */
    private fun loadEntries(): List<Any?> = payload as List<*>

    override fun invoke(): Any? =
        when (kind) {
            0 -> {
                val thumbnailCache = payload as ThumbnailCache
                // Created on first use; an existing directory is reused.
                File(thumbnailCache.context.cacheDir, "thumbnails_v5").apply {
                    if (!exists()) mkdirs()
                }
            }
            1 -> {
                val bottomap = payload as BottomNavigationView
                bottomap.isItemActiveIndicatorEnabled = true
                Unit
            }
            2 -> payload
            else -> loadEntries()
        }
}
