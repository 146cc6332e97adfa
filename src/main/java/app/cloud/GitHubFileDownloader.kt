/*
 * Downloads the first content entry from its download URL on the IO dispatcher and returns the
 * result as a String.
 */
package app.cloud

import android.net.Uri
import com.drasabex.app.data.GitHubContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadGitHubFile(
    source: GitHubRepository,
    contents: List<GitHubContent>,
): String {
    // Throws if the list is empty or the first entry has no downloadUrl.
    val downloadUrl = contents[0].downloadUrl!!
    val api = source.fallback as GitHubClient
    return withContext(Dispatchers.IO) {
        UrlDownloader(api, downloadUrl).download()
    }
}
