package app.cloud

import app.cloud.RelativeLinkRewriter.resolvePath
import java.net.URLEncoder

class GitLabFileSource(
    private val projectId: String
) {

    /** Builds the raw-file API URL for an image path relative to [basePath]. */
    fun encodePath(basePath: String, relativePath: String): String {
        // "./img/a.png" resolves the same as "img/a.png".
        val clean = relativePath.removePrefix("./")
        // The whole path is encoded, slashes included, so it forms one URL segment.
        val resolved = URLEncoder.encode(resolvePath(basePath, clean), "UTF-8").replace("+", "%20")
        return "https://gitlab.com/api/v4/projects/$projectId/repository/files/$resolved/raw?ref=HEAD"
    }
}
