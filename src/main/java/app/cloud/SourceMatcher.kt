package app.cloud

import com.drasabex.app.data.BookmarkEntry
import com.drasabex.app.data.RecentFileEntry

// Depending on kind: maps a relative image path to a Dropbox or OneDrive image uri,
// prefixes a line with the key, or matches a recent file or bookmark against the key.
class SourceMatcher(
    private val kind: Int,
    private val key: String,
) : Function1<Any, Any> {
    fun mapPath(path: String): String = when (kind) {
        0 -> {
            val normalized = path.removePrefix("./")
            "drasabex-image://dropbox" + RelativeLinkRewriter.resolvePath(key, normalized)
        }
        1 -> {
            val normalized = path.removePrefix("./")
            "drasabex-image://onedrive" + RelativeLinkRewriter.resolvePath(key, normalized)
        }
        else -> key + path
    }

    /**
     * Callers must pass a String for kinds 0, 1 and any unknown kind, a RecentFileEntry for kind 2
     * and a BookmarkEntry for kind 3; otherwise the cast throws.
     */
    override fun invoke(p1: Any): Any =
        when (kind) {
            0 -> mapPath(p1 as String)
            1 -> mapPath(p1 as String)
            2 -> (p1 as RecentFileEntry).name == key
            3 -> (p1 as BookmarkEntry).id == key
            else -> mapPath(p1 as String)
        }
}
