/*
 * Maps a link relative to basePath to a raw.githubusercontent.com URL on the repo's HEAD. A
 * leading ./ is dropped before the path is resolved.
 */
package app.cloud

internal class RawUrlLambda(
    private val basePath: String,
    private val owner: String,
    private val repo: String,
) : ((String) -> String) {
    override fun invoke(relativePath: String): String {
        val relPath = relativePath.removePrefix("./")
        val resolved = RelativeLinkRewriter.resolvePath(basePath, relPath)
        return "https://raw.githubusercontent.com/$owner/$repo/HEAD/$resolved"
    }
}
