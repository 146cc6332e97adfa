/*
 * Tests whether a recent-file or starred entry points at a given Uri, dispatching on kind to the
 * matching entry type.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.RecentFileEntry
import com.drasabex.app.data.StarredFileEntry
import kotlin.jvm.internal.Lambda

/**
 * 按 [uri] 匹配最近文件或收藏条目的谓词。由 [kind] 选择入口：0、2 匹配最近文件，其余匹配收藏条目。
 */
internal class UriMatchPredicate(
    val uri: Uri,
    val kind: Int,
) : Lambda<Boolean>(1), (Any?) -> Boolean {

    fun matchesRecent(file: RecentFileEntry): Boolean = file.uri == uri
    fun matchesStarred(file: StarredFileEntry): Boolean = file.uri == uri

    /**
     * The entry is cast to the type that kind selects, so passing the other entry type throws
     * ClassCastException; every kind except 0 and 2 takes the starred path.
     */
    override fun invoke(entry: Any?): Boolean = when (kind) {
        0 -> matchesRecent(entry as RecentFileEntry)
        1 -> matchesStarred(entry as StarredFileEntry)
        2 -> matchesRecent(entry as RecentFileEntry)
        else -> matchesStarred(entry as StarredFileEntry)
    }
}
