package app.cloud

import java.io.File

/** The disk folder of the thumbnail cache (cacheDir/thumbnails_v5), made on first use. */
class InitDiskCacheDirLambda(private val cache: ThumbnailCache, private val kind: Int) : () -> File {
    override fun invoke(): File = File(cache.context.cacheDir, "thumbnails_v5").also { it.mkdirs() }
}
