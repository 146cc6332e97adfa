package app.ui.tasks

import java.io.File

/** Keeps only plain files in a cache-folder walk, so folder sizes are not counted. */
object CacheFileFilter : (File) -> Boolean {
    /**
     * Folders, and paths that do not exist, give false.
     */
    override fun invoke(file: File): Boolean = file.isFile
}
