/*
 * Builds a position bookmark for a document and stores it. The display name comes from the storage
 * manager and the provider type comes from preferences read on the IO dispatcher. Saving also runs
 * on IO, and because each step is awaited in turn, reload starts only after the save returns.
 */
package app.ui.tasks

import app.cloud.BookmarkSaveCoroutine
import app.cloud.PreferencesManager
import app.cloud.ReadStorageProviderAction
import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.BookmarkType
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Looks up the document name and storage type, saves a [BookmarkType.POSITION] bookmark, then reloads. */
internal class SaveBookmarkJob(
    private val bookmarkStore: DocumentViewModel,
    private val uri: android.net.Uri,
    private val pageLabel: String?,
    private val snippet: String?,
    private val progress: Float,
    private val notes: String?
) {
    suspend operator fun invoke() {
        // If the lookup fails or the name is null, the name falls back to "Document".
        val name = bookmarkStore.storageManager.getFileInfo(uri).getOrNull()?.name ?: "Document"
        // If no provider value is stored, it falls back to "LOCAL".
        val type = withContext(Dispatchers.IO, ReadStorageProviderAction(bookmarkStore.preferencesManager as PreferencesManager, null) as suspend kotlinx.coroutines.CoroutineScope.() -> String?) ?: "LOCAL"
        // Each call gets a fresh random id and the current time, so saving twice at the same
        // position makes two entries.
        val entry = BookmarkEntry(
            id = UUID.randomUUID().toString(),
            fileUri = uri,
            fileName = name,
            headingId = pageLabel,
            headingText = snippet,
            scrollPercent = progress,
            note = notes,
            createdAt = System.currentTimeMillis(),
            provider = type,
            type = BookmarkType.POSITION
        )
        withContext(Dispatchers.IO) { BookmarkSaveCoroutine(bookmarkStore.preferencesManager as PreferencesManager, entry).save() }
        bookmarkStore.reload()
    }
}
