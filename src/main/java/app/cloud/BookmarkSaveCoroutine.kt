/*
 * Upserts a bookmark by id: loads the stored list, replaces the first entry with the same id or
 * appends, and writes the whole list back.
 */
package app.cloud

import com.drasabex.app.data.BookmarkEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine wrapper to add or update a bookmark entry in storage.
 */
internal class BookmarkSaveCoroutine(
    private val store: PreferencesManager,
    private val entry: BookmarkEntry
) {
    suspend fun save() {
        val list = store.loadBookmarks().toMutableList()
        // A result of -1 means no stored id matched, which selects the append branch.
        val index = list.indexOfFirst { it.id == entry.id }
        if (index >= 0) {
            list[index] = entry
        } else {
            list.add(entry)
        }
        store.saveBookmarks(list)
    }
}
