/*
 * Searches a GitHub repository's file tree at HEAD for entry names containing the query, ignoring
 * case. It returns at most 50 matches as GitHubContent, and only files get raw download links. A
 * single recursive tree request is made after a slot is taken from the reporter and the network is
 * checked, so all matching happens locally.
 */
package app.cloud

import com.drasabex.app.data.GitHubContent
import org.json.JSONObject
import java.util.Locale

suspend fun gitHubTreeSearch(
    gitHub: GitHubClient,
    owner: String,
    repo: String,
    query: String,
): List<GitHubContent> {
    gitHub.reporter.acquire()
    gitHub.requireNetwork()
    val url = "https://api.github.com/repos/$owner/$repo/git/trees/HEAD?recursive=1"
    val json = gitHub.getJson(url)
    val tree = JSONObject(json).getJSONArray("tree")

    val results = mutableListOf<GitHubContent>()
    val normalizedQuery = query.lowercase(Locale.ROOT)

    for (i in 0 until tree.length()) {
        val entry = tree.getJSONObject(i)
        val path = entry.getString("path")
        val type = entry.getString("type")
        // Only the part after the last slash is matched, or the whole path for top-level entries,
        // so "src/Main.kt" matches "main" but "src" alone matches only the folder entry.
        val name = path.substringAfterLast('/', path)

        if (name.lowercase(Locale.ROOT).contains(normalizedQuery)) {
            val isDir = type == "tree"
            val contentType = if (isDir) "dir" else "file"
            // Tree entries carry no size, so they get 0.
            val size = if (entry.has("size")) entry.getLong("size") else 0L
            val raw = if (!isDir) {
                "https://raw.githubusercontent.com/$owner/$repo/HEAD/$path"
            } else {
                null
            }

            results.add(
                GitHubContent(
                    name = name,
                    path = path,
                    sha = entry.getString("sha"),
                    size = size,
                    type = contentType,
                    downloadUrl = raw,
                    htmlUrl = "https://github.com/$owner/$repo/blob/HEAD/$path",
                ),
            )
        }
        // The check comes after the add, so the loop stops once the 50th match is stored. An empty
        // query matches every entry and yields the first 50.
        if (results.size >= 50) break
    }
    return results
}
