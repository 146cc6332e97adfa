/*
 * Stores a highlight bookmark in the same order as the position bookmark: name lookup, provider
 * read on IO, save on IO, then reload. Each step is awaited, so the reload sees the new entry's
 * save already finished.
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

/** Like [SaveBookmarkJob], but saves a [BookmarkType.HIGHLIGHT] bookmark with its anchor fields. */
internal class SaveHighlightBookmarkJob(
    private val bookmarkStore: DocumentViewModel,
    private val uri: android.net.Uri,
    private val pageLabel: String?,
    private val snippet: String?,
    private val progress: Float,
    private val notes: String?,
    private val anchorText: String,
    private val anchorStart: String?,
    private val anchorEnd: String?,
    private val anchorNote: String
) {
    suspend operator fun invoke() {
        // If the lookup fails or the name is null, the name falls back to "Document".
        val name = bookmarkStore.storageManager.getFileInfo(uri).getOrNull()?.name ?: "Document"
        // If no provider value is stored, it falls back to "LOCAL".
        val type = withContext(Dispatchers.IO, ReadStorageProviderAction(bookmarkStore.preferencesManager as PreferencesManager, null) as suspend kotlinx.coroutines.CoroutineScope.() -> String?) ?: "LOCAL"
        // The constructor names do not match the entry's fields. anchorText becomes selectedText,
        // anchorStart becomes textPrefix, anchorEnd becomes textSuffix and anchorNote becomes
        // color. The note field takes notes instead.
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
            type = BookmarkType.HIGHLIGHT,
            selectedText = anchorText,
            textPrefix = anchorStart,
            textSuffix = anchorEnd,
            color = anchorNote
        )
        withContext(Dispatchers.IO) { BookmarkSaveCoroutine(bookmarkStore.preferencesManager as PreferencesManager, entry).save() }
        // Runs only after the IO save has returned.
        bookmarkStore.reload()
    }
}
