/*
 * Loads all stored bookmarks on the IO dispatcher, keeps those whose file URI string equals the
 * target URI, and returns them newest first by createdAt.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.BookmarkEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds all bookmarks associated with a given URI, sorted by [BookmarkEntry.createdAt] descending.
 */
internal class BookmarkByUriFilter(
    private val store: PreferencesManager,
    private val uri: Uri
) : suspend () -> List<BookmarkEntry> {
    override suspend operator fun invoke(): List<BookmarkEntry> = withContext(Dispatchers.IO) {
        // Only this load runs on IO; filtering and sorting run after withContext returns.
        store.loadBookmarks()
    }.filter { bm ->
        bm.fileUri.toString() == uri.toString()
    }.sortedByDescending { bm ->
        bm.createdAt
    }
}
