package app.cloud

import com.drasabex.app.data.RecentFileEntry
import com.drasabex.app.data.StarredFileEntry

/** URL-encodes [s] as UTF-8, writing spaces as "%20" instead of "+". */
internal fun urlEncode(s: String): String = java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20")

/** Primary recent key: joins uri, name, and lastOpened with "::" delimiters. */
fun recentKey(entry: RecentFileEntry): String =
    "${entry.uri}::${entry.name}::${entry.lastOpened}"

/** Starred key: joins uri, name, provider, starredAt, size, and lastModified with "::" delimiters. */
fun starredKey(entry: StarredFileEntry): String =
    "${entry.uri}::${entry.name}::${entry.provider}::${entry.starredAt}::${entry.size}::${entry.lastModified}"
