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

    public static final kotlin.text.Regex MARKDOWN_IMAGE_PATTERN = new kotlin.text.Regex(
            "!\\[([^\\]]*)\\]\\((?!https?://|data:)([^)]+)\\)"
    );

    /**
     * Case-insensitive; groups 1 and 3 keep the attributes before and after src, group 2 is the
     * relative src value in single or double quotes.
     */
    public static final kotlin.text.Regex HTML_IMG_PATTERN = new kotlin.text.Regex(
            "<img\\s+([^>]*?)src\\s*=\\s*[\"'](?!https?://|data:)([^\"']+)[\"']([^>]*?)>",
            kotlin.text.RegexOption.IGNORE_CASE
    );

    /**
     * Rewrites all relative URLs in markdown to full cloud URLs.
     *
     * @param markdown The raw markdown content
     * @param fileUri  The URI of the markdown file itself (used to resolve relative paths)
     * @return Markdown with relative URLs replaced by full cloud URLs
     */
    public static String rewriteLinks(Uri fileUri, String markdown) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(markdown, "markdown");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileUri, "fileUri");

        // A URI with no scheme cannot pick a resolver, so the markdown comes back unchanged.
        String scheme = fileUri.getScheme();
        if (scheme == null) return markdown;

        kotlin.jvm.functions.Function1<String, String> toFullUrl = null;

        switch (scheme) {
            case "dropbox":
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileUri.getHost(), "file")) {
                    String path = fileUri.getPath();
                    if (path != null) {
                        // Links resolve against the file's folder, e.g. "/notes/a.md" gives
                        // "/notes".
                        String repoPath = kotlin.text.StringsKt.substringBeforeLast(path, "/", "");
                        toFullUrl = path2 -> (String) new SourceMatcher(0, repoPath).invoke(path2);
                    }
                }
                break;

            case "onedrive":
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileUri.getHost(), "file")) {
                    String path = fileUri.getPath();
                    if (path != null) {
                        String repoPath = kotlin.text.StringsKt.substringBeforeLast(path, "/", "");
                        toFullUrl = path2 -> (String) new SourceMatcher(1, repoPath).invoke(path2);
                    }
                }
                break;

            case "github":
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileUri.getHost(), "file")) {
                    // GitHub paths need owner, repo and at least one file segment; fewer than
                    // three segments leave the text untouched.
                    List<String> segments = fileUri.getPathSegments();
                    if (segments != null && segments.size() >= 3) {
                        String owner = segments.get(0);
                        String repo = segments.get(1);
                        String filePath = kotlin.text.StringsKt.substringBeforeLast(
                                kotlin.collections.CollectionsKt.joinToString(segments.subList(2, segments.size()), "/", "", "", -1, "...", null),
                                "/", "");
                        toFullUrl = new RawUrlLambda(filePath, owner, repo);
                    }
                }
                break;

            case "gitlab":
                if (kotlin.jvm.internal.Intrinsics.areEqual(fileUri.getHost(), "file")) {
                    List<String> segments = fileUri.getPathSegments();
                    // GitLab paths are the project segment followed by at least one file segment.
                    if (segments != null && segments.size() >= 2) {
                        String repoPath = segments.get(0);
                        String filePath = kotlin.text.StringsKt.substringBeforeLast(
                                kotlin.collections.CollectionsKt.joinToString(segments.subList(1, segments.size()), "/", "", "", -1, "...", null),
                                "/", "");
                        toFullUrl = path2 -> new GitLabFileSource(repoPath).encodePath(filePath, path2);
                    }
                }
                break;
        }

        // Unknown schemes, hosts other than "file", or too-short paths end here with the input
        // returned as is.
        if (toFullUrl == null) return markdown;

        // Rewrite ![alt](url)
        String result = MARKDOWN_IMAGE_PATTERN.replace(markdown, new ImageLinkReplacer(0, toFullUrl));

        // Rewrite <img ... src="url" ...>
        result = HTML_IMG_PATTERN.replace(result, new ImageLinkReplacer(1, toFullUrl));

        return result;
    }

    /**
     * Paths containing "../" are normalised segment by segment; anything else is joined onto
     * repoPath, or returned alone when repoPath is empty.
     */
    public static final String resolvePath(String repoPath, String relativePath) {
        if (kotlin.text.StringsKt.contains(relativePath, "../", false)) {
            List<String> parts = (List<String>) kotlin.text.StringsKt.split(repoPath, new String[]{"/"}, false, 0);
            ArrayList<String> nonEmpty = new ArrayList<>();
            for (Object part : parts) {
                if (((String)part).length() > 0) nonEmpty.add((String)part);
            }
            List<String> result = kotlin.collections.CollectionsKt.toMutableList(nonEmpty);
            for (String part : (List<String>) kotlin.text.StringsKt.split(relativePath, new String[]{"/"}, false, 0)) {
                if (kotlin.jvm.internal.Intrinsics.areEqual(part, "..")) {
                    // Extra ".." past the root is ignored rather than failing, e.g. "a" +
                    // "../../b" gives "b".
                    if (!result.isEmpty()) {
                        result.remove(kotlin.collections.CollectionsKt.getLastIndex(result));
                    }
                } else if (!kotlin.jvm.internal.Intrinsics.areEqual(part, ".")) {
                    result.add(part);
                }
            }
            return kotlin.collections.CollectionsKt.joinToString(result, "/", "", "", -1, "...", null);
        } else {
            return repoPath.length() == 0 ? relativePath : repoPath + "/" + relativePath;
        }
    }
}
