/*
 * Measures the disk space used by the app's caches and hands the totals to the settings screen.
 * run first sizes the four provider media caches through SettingsFragment, then adds up three
 * fixed folders under the context's cache directory, and only afterwards switches to the main
 * dispatcher so CacheSummaryUpdater can show all the figures.
 */
package app.ui.tasks

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CacheSizeCollector(private val fragment: SettingsFragment) {

    suspend fun run() { // Collect size for each provider cache dir
        val githubSize = SettingsFragment.measureMediaCache(fragment, "github")
        val gitlabSize = SettingsFragment.measureMediaCache(fragment, "gitlab")
        val onedriveSize = SettingsFragment.measureMediaCache(fragment, "onedrive")
        val dropboxSize = SettingsFragment.measureMediaCache(fragment, "dropbox")

        // Also include any other file cache dirs (image_cache, thumbnails, media_cache)
        val ctx = fragment.context ?: return
        var otherSize = 0L
        otherSize += directorySize(ctx.cacheDir, "image_cache")
        otherSize += directorySize(ctx.cacheDir, "thumbnails_v5")
        otherSize += directorySize(ctx.cacheDir, "media_cache")

        // Return to main thread to update UI
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, CacheSummaryUpdater(fragment, githubSize, gitlabSize, onedriveSize, dropboxSize, otherSize, null) as suspend CoroutineScope.() -> Any?)
    }

    companion object {
        fun directorySize(base: File, child: String): Long {
            val dir = File(base, child)
            // A missing folder counts as zero instead of failing.
            if (!dir.exists()) return 0L
            // Folders add nothing themselves, so files of 100 and 250 bytes anywhere below give
            // 350.
            return dir.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
        }
    }
}
