package app.cloud;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites relative image links in markdown to full cloud URLs.
 * <p>
 * When loading markdown from a cloud provider, relative links like {@code ![img](images/photo.png)}
 * need to be converted to full URLs so the markdown renderer can load the images.
 * This rewriter handles {@code ![alt](href)} and HTML {@code <img src="...">} tags;
 * http(s) and data: URLs are left as they are.
 */
public final class RelativeLinkRewriter {

    public static final v5.g_2 MARKDOWN_IMAGE_PATTERN = new v5.g_2(
            "!\\[([^\\]]*)\\]\\((?!https?://|data:)([^)]+)\\)"
    );

    /**
     * Case-insensitive; groups 1 and 3 keep the attributes before and after src, group 2 is the
     * relative src value in single or double quotes.
     */
    public static final v5.g_2 HTML_IMG_PATTERN = new v5.g_2(
            "<img\\s+([^>]*?)src\\s*=\\s*[\"'](?!https?://|data:)([^\"']+)[\"']([^>]*?)>",
            v5.h_2.IGNORE_CASE
    );

    /**
     * Rewrites all relative URLs in markdown to full cloud URLs.
     *
     * @param markdown The raw markdown content
     * @param fileUri  The URI of the markdown file itself (used to resolve relative paths)
     * @return Markdown with relative URLs replaced by full cloud URLs
     */
    public static String rewriteLinks(Uri fileUri, String markdown) {
        s3.b.j(markdown, "markdown");
        s3.b.j(fileUri, "fileUri");

        // A URI with no scheme cannot pick a resolver, so the markdown comes back unchanged.
        String scheme = fileUri.getScheme();
        if (scheme == null) return markdown;

        n5.l_2 toFullUrl = null;

        switch (scheme) {
            case "dropbox":
                if (s3.b.c(fileUri.getHost(), "file")) {
                    String path = fileUri.getPath();
                    if (path != null) {
                        // Leading slashes are dropped so the repo path is relative, e.g.
                        // "/notes/a.md" becomes "notes/a.md".
                        String repoPath = v5.m_2.h1(path, "/", "");
                        toFullUrl = new CloudPathLinkResolver(repoPath, 0);
                    }
                }
                break;

            case "onedrive":
                if (s3.b.c(fileUri.getHost(), "file")) {
                    String path = fileUri.getPath();
                    if (path != null) {
                        String repoPath = v5.m_2.h1(path, "/", "");
                        toFullUrl = new CloudPathLinkResolver(repoPath, 1);
                    }
                }
                break;

            case "github":
                if (s3.b.c(fileUri.getHost(), "file")) {
                    // GitHub paths need owner, repo and at least one file segment; fewer than
                    // three segments leave the text untouched.
                    List<String> segments = fileUri.getPathSegments();
                    if (segments != null && segments.size() >= 3) {
                        String owner = segments.get(0);
                        String repo = segments.get(1);
                        String filePath = v5.m_2.h1(
                                b5.p_2.K0(segments.subList(2, segments.size()), "/", null, null, null, 62),
                                "/", "");
                        toFullUrl = new GitHubLinkResolver(filePath, owner, repo, 0);
                    }
                }
                break;

            case "gitlab":
                if (s3.b.c(fileUri.getHost(), "file")) {
                    List<String> segments = fileUri.getPathSegments();
                    // GitLab paths are the project segment followed by at least one file segment.
                    if (segments != null && segments.size() >= 2) {
                        String repoPath = segments.get(0);
                        String filePath = v5.m_2.h1(
                                b5.p_2.K0(segments.subList(1, segments.size()), "/", null, null, null, 62),
                                "/", "");
                        toFullUrl = new GitLabLinkResolver(0, filePath, repoPath);
                    }
                }
                break;
        }

        // Unknown schemes, hosts other than "file", or too-short paths end here with the input
        // returned as is.
        if (toFullUrl == null) return markdown;

        // Rewrite ![alt](url)
        String result = MARKDOWN_IMAGE_PATTERN.d(markdown, new ImageLinkReplacer(0, toFullUrl));

        // Rewrite <img ... src="url" ...>
        result = HTML_IMG_PATTERN.d(result, new ImageLinkReplacer(1, toFullUrl));

        return result;
    }

    /**
     * Paths starting with "../" are normalised segment by segment; anything else is joined onto
     * repoPath, or returned alone when repoPath is empty.
     */
    public static final String resolvePath(String repoPath, String relativePath) {
        if (v5.m_2.y0(relativePath, "../", false)) {
            List<String> parts = (List<String>) v5.m_2.X0(repoPath, new String[]{"/"});
            ArrayList<String> nonEmpty = new ArrayList<>();
            for (Object part : parts) {
                if (((String)part).length() > 0) nonEmpty.add((String)part);
            }
            List<String> result = b5.p_2.X0(nonEmpty);
            for (String part : (List<String>) v5.m_2.X0(relativePath, new String[]{"/"})) {
                if (s3.b.c(part, "..")) {
                    // Extra ".." past the root is ignored rather than failing, e.g. "a" +
                    // "../../b" gives "b".
                    if (!result.isEmpty()) {
                        result.remove(a0.a_2.F(result));
                    }
                } else if (!s3.b.c(part, ".")) {
                    result.add(part);
                }
            }
            return b5.p_2.K0(result, "/", null, null, null, 62);
        } else {
            return repoPath.length() == 0 ? relativePath : repoPath + "/" + relativePath;
        }
    }
}
