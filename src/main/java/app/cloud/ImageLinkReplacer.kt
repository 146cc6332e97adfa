package app.cloud

/**
 * Rewrites one matched image link with [toFullUrl]: kind 0 a Markdown image `![alt](href)`,
 * kind 1 an HTML `<img ... src="href" ...>`.
 */
class ImageLinkReplacer(
    private val kind: Int,
    private val toFullUrl: (String) -> String,
) : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence {
        val g = match.groupValues
        return when (kind) {
            // Kind 0 takes alt and href from groups 1 and 2. Any other kind is HTML, with groups 1
            // and 3 the attributes around src. Hrefs are trimmed before rewriting.
            0 -> "![${g[1]}](${toFullUrl(g[2].trim())})"
            else -> "<img ${g[1]}src=\"${toFullUrl(g[2].trim())}\"${g[3]}>"
        }
    }
}
