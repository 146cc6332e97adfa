/*
 * Routes a document WebView's traffic: images addressed with the drasabex-image scheme are
 * resolved through LoadCloudImageCall and streamed from a local file. Clicked links are split into
 * in-page anchors, which are scrolled to by injected JavaScript, and web addresses, which are
 * handed to the fragment's webViewBridge as LinkClicked messages. Other requests and navigations
 * fall through to the WebView's default handling.
 */
package app.ui.tasks;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drasabex.app.data.WebViewMessage;
import com.drasabex.app.ui.DocumentViewerFragment;

import app.cloud.WebViewCommandHandler;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Objects;

public final class DocumentViewerClient extends WebViewClient {

    /**
     * Supplies the image loader's context and the webViewBridge that receives web links.
     */
    public final DocumentViewerFragment fragment;

    public DocumentViewerClient(DocumentViewerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        // A null request or URL yields null, which makes the WebView fetch the resource itself.
        Uri url = request != null ? request.getUrl() : null;
        if (url != null) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(url.getScheme(), "drasabex-image")) {
                return super.shouldInterceptRequest(view, request);
            }
            DocumentViewerFragment fragment = this.fragment;
            fragment.getClass();
            try {
                // drasabex-image://<scheme>/<path> is resolved as <scheme>://file<path> and served from a local file
                String host = url.getHost();
                if (host != null) {
                    String path = url.getPath();
                    if (path != null) {
                        Uri realUri;
                        Uri imageUri = Uri.parse(host + "://file" + path);
                        url.toString();
                        Objects.toString(imageUri);
                        // load resolves the image URI to one whose path names a local file; a null
                        // result ends with a null response.
                        realUri = new LoadCloudImageCall(fragment, imageUri).load();
                        if (realUri != null) {
                            String path2 = realUri.getPath();
                            if (path2 != null) {
                                File file = new File(path2);
                                // A missing or zero-length file falls through to the null response
                                // instead of being streamed.
                                if (file.exists() && file.length() != 0L) {
                                    // The MIME type comes from the extension of the requested
                                    // path, not the resolved file, lowercased with Locale.ROOT:
                                    // PHOTO.JPG gives jpg and image/jpeg, and a path without a dot
                                    // gives an empty string and application/octet-stream.
                                    String extension = kotlin.text.StringsKt.substringAfterLast(path, '.', "");
                                    String str2 = extension.toLowerCase(Locale.ROOT);
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(str2, "toLowerCase(...)");
                                    String str3;
                                    switch (str2) {
                                        case "jpg":
                                        case "jpeg":
                                            str3 = "image/jpeg";
                                            break;
                                        case "png":
                                            str3 = "image/png";
                                            break;
                                        case "gif":
                                            str3 = "image/gif";
                                            break;
                                        case "webp":
                                            str3 = "image/webp";
                                            break;
                                        case "svg":
                                            str3 = "image/svg+xml";
                                            break;
                                        case "bmp":
                                            str3 = "image/bmp";
                                            break;
                                        default:
                                            str3 = "application/octet-stream";
                                            break;
                                    }
                                    // Encoding is left null since images are binary; the open
                                    // FileInputStream becomes the response body.
                                    return new WebResourceResponse(str3, null, new FileInputStream(file));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including a file that cannot be opened, is logged with the original
                // URL and answered with null.
                Log.e("DocumentViewer", "handleCloudImageRequest failed for " + url, e);
            }
            return null;
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = null;
        android.net.Uri uri = request != null ? request.getUrl() : null;
        if (uri != null) {
            String uriStr = uri.toString();
            if ((uriStr != null) && ((url = uriStr) != null)) {
                // The page's own base is file:///android_asset/, so a web address with a fragment
                // is another page, not an anchor in this one.
                boolean containsHash = kotlin.text.StringsKt.contains(uriStr, "#", false)
                        && !kotlin.text.StringsKt.startsWith(uriStr, "http", false);
                if (containsHash) {
                    // Takes the text after the first #, so page.html#Setup gives Setup and a URL
                    // ending in # gives an empty anchor.
                    String anchor2 = kotlin.text.StringsKt.substringAfter(url, "#", url);
                    if (anchor2.length() > 0) {
                        // Escape for use inside a single-quoted JS string
                        String safeAnchor = anchor2.replace("\\", "\\\\")
                                .replace("'", "\\'")
                                .replace("\n", "\\n")
                                .replace("\r", "\\r");
                        // trimIndent removes the shared leading whitespace; the script looks the
                        // id up exactly, then case-insensitively, scrolls so the target sits 120
                        // px below the top (clamped at 0), and tints it for 1500 ms before
                        // restoring its old background.
                        String js = kotlin.text.StringsKt.trimIndent("\n" +
                                "                                (function() {\n" +
                                "                                    var targetId = '" + safeAnchor + "';\n" +
                                "                                    var el = document.getElementById(targetId);\n" +
                                "                                    if (!el) {\n" +
                                "                                        // Fallback: case-insensitive match\n" +
                                "                                        var allEls = document.querySelectorAll('[id]');\n" +
                                "                                        for (var i = 0; i < allEls.length; i++) {\n" +
                                "                                            if (allEls[i].id.toLowerCase() === targetId.toLowerCase()) {\n" +
                                "                                                el = allEls[i]; break;\n" +
                                "                                            }\n" +
                                "                                        }\n" +
                                "                                    }\n" +
                                "                                    if (el) {\n" +
                                "                                        var y = el.getBoundingClientRect().top + window.pageYOffset - 120;\n" +
                                "                                        window.scrollTo({ top: Math.max(0, y), behavior: 'smooth' });\n" +
                                "                                        // Brief highlight\n" +
                                "                                        var orig = el.style.backgroundColor;\n" +
                                "                                        el.style.transition = 'background-color 0.4s ease';\n" +
                                "                                        el.style.backgroundColor = 'rgba(98, 0, 238, 0.15)';\n" +
                                "                                        setTimeout(function() { el.style.backgroundColor = orig; }, 1500);\n" +
                                "                                    }\n" +
                                "                                })();\n" +
                                "                            ");
                        // Without a WebView the script is skipped but the link is still consumed.
                        if (view != null) {
                            view.evaluateJavascript(js, null);
                        }
                    }
                    // Returning true even for an empty anchor stops the WebView from navigating
                    // away from the current page.
                    return true;
                }
                // Web links are not loaded in this WebView; they are posted to the fragment's
                // bridge and the navigation is cancelled.
                if (kotlin.text.StringsKt.startsWith(url, "http://", false) ||
                        kotlin.text.StringsKt.startsWith(url, "https://", false)) {
                    WebViewCommandHandler bridge =
                            this.fragment.webViewBridge;
                    // An unset webViewBridge throws UninitializedPropertyAccessException here, so
                    // the fragment must assign it before any web link is tapped.
                    if (bridge == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
                        throw null;
                    }
                    // tryEmit posts the message without suspending, which this plain callback
                    // requires.
                    bridge.commandFlow.tryEmit(new WebViewMessage.LinkClicked(url));
                    return true;
                }
            }
        }
        // Other schemes, such as mailto: or a file: URL without #, and null requests return false
        // so the WebView loads them normally.
        return false;
    }
}
