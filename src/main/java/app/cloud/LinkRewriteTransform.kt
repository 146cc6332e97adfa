package app.cloud

abstract class LinkRewriter {

    /**
     * Rewrite image `src` URLs in rendered HTML.
     * @param imageGetter given an image path returns the raw-content URL
     */
    fun rewriteImageUrls(html: String, imageGetter: (String) -> String): String {
        // Matches only double-quoted src attributes; single-quoted or unquoted src values pass
        // through unchanged.
        val regex = "<img\\s+([^>]*)src=\"([^\"]*)\"([^>]*)>".toRegex()

        return regex.replace(html) { matchResult ->
            val beforeSrc = matchResult.groupValues[1]
            val src = matchResult.groupValues[2]
            // Attributes before and after src are kept verbatim.
            val afterSrc = matchResult.groupValues[3]

            "<img ${beforeSrc}src=\"${imageGetter(src)}\"$afterSrc>"
        }
    }
}
