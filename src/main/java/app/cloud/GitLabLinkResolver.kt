package app.cloud

import java.net.URLEncoder

/**
 * Maps a relative image link of a GitLab Markdown file to the API's raw-file URL, as
 * [GitLabFileSource.encodePath] does, with the project given by its path. Only kind 0 is used.
 */
class GitLabLinkResolver(
    private val kind: Int,
    private val basePath: String,
    private val projectPath: String,
) : (String) -> String {
    override fun invoke(relativePath: String): String {
        val resolved = URLEncoder.encode(RelativeLinkRewriter.resolvePath(basePath, relativePath.removePrefix("./")), "UTF-8")
        val project = URLEncoder.encode(projectPath, "UTF-8")
        return "https://gitlab.com/api/v4/projects/$project/repository/files/$resolved/raw?ref=HEAD"
    }
}
