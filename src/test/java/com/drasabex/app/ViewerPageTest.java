/*
 * Checks the viewer's HTML page and the two-way bridge around it under Robolectric.
 * HtmlDocumentBuilder turns a Markdown document and RenderOptions into one HTML string, and the
 * tests search that string for the embedded document, the asset links, the Mermaid settings and
 * the bridge functions. WebViewCommandHandler turns WebViewCommand objects into a page load or
 * evaluated JavaScript, which ShadowWebView records, and each generated call is matched against a
 * function that the built page defines. WebViewBridge passes the page's callbacks back into the
 * handler's commandFlow, which is collected into a list to check their order and parsing.
 */
package com.drasabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.cloud.AssetReader;
import app.cloud.HtmlDocumentBuilder;
import app.cloud.WebViewBridge;
import app.cloud.WebViewCommandHandler;

import com.drasabex.app.data.FontSize;
import com.drasabex.app.data.HighlightData;
import com.drasabex.app.data.RenderOptions;
import com.drasabex.app.data.Theme;
import com.drasabex.app.data.WebViewCommand;
import com.drasabex.app.data.WebViewMessage;
import com.drasabex.app.ui.DocumentViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The viewer's page, the commands the app sends it and the page's calls back. */
@RunWith(RobolectricTestRunner.class)
public class ViewerPageTest {
    /**
     * Application context from Robolectric, used for every AssetReader and WebView built here.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * One sample covers three cases: a raw closing script tag in prose, which must be escaped
     * inside the page; a mermaid fence whose source must reach the page; and a kotlin fence for
     * code highlighting.
     */
    static final String DOC = "# Guide\n\nIntro </script> text.\n\n## Flow\n\n```mermaid\ngraph TD; A-->B\n```\n\n```kotlin\nval x = 1\n```\n";

    /**
     * Only the theme and the export flag vary between tests; every other constructor argument
     * stays fixed, so each test's page differs from the others in those two settings alone.
     */
    private RenderOptions options(Theme theme, boolean export) {
        return new RenderOptions(true, true, true, true, theme, FontSize.LARGE, null, export,
                "auto", "auto", "serif", true, false, "narrow", true, true);
    }

    @Test
    public void pageCarriesTheDocumentRendererAndBridge() {
        String html = new HtmlDocumentBuilder(new AssetReader(context, null), DOC, options(Theme.DARK, false)).build();
        // the Markdown goes in as a JSON string, closed script tags escaped
        assertTrue(html.contains("\"# Guide\\n\\nIntro <\\/script> text."));
        assertTrue(html.contains("graph TD; A-->B"));
        // renderer assets by name, the dark variants of the themes
        assertTrue(html.contains("src=\"file:///android_asset/vendor/marked.min.js\""));
        assertTrue(html.contains("src=\"file:///android_asset/vendor/mermaid.min.js\""));
        // the document's own HTML and diagram labels run no script: DOMPurify, Mermaid's strict level
        assertTrue(html.contains("src=\"file:///android_asset/vendor/purify.min.js\"") && html.contains("DOMPurify.sanitize(marked.parse("));
        assertTrue(html.contains("securityLevel: 'strict'"));
        // The dark theme picks the github-dark highlight stylesheet and Mermaid's "dark" theme;
        // the light export test expects "default" for Mermaid.
        assertTrue(html.contains("href=\"file:///android_asset/vendor/hljs/github-dark.min.css\""));
        assertTrue(html.contains("\"mermaidTheme\":\"dark\""));
        // Mermaid options from FlowchartConfig/SequenceConfig
        assertTrue(html.contains("\"flowchart\":{\"curve\":\"basis\",\"padding\":15}") && html.contains("\"boxTextMargin\":5"));
        assertTrue(html.contains("class=\"markdown-content\"") && html.contains("id=\"diagramOverlay\""));
        // the page as handed over, for a look in a real browser (build/check-page.sh)
        try {
            // The path is relative to the working directory; a missing "target" folder makes the
            // write throw an IOException, which is rethrown as an AssertionError so that the test
            // fails.
            java.nio.file.Files.write(java.nio.file.Paths.get("target", "viewer-page.html"), html.getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        assertTrue(html.contains("font-size: 18px") && html.contains("max-width: 580px") && html.contains("white-space: pre-wrap"));
        // the page carries the viewer's own bridge, once
        assertTrue(html.contains(DocumentViewerFragment.BRIDGE_SCRIPT));
        // The first and last positions are equal only when the text occurs once or not at all, so
        // a second copy of the bridge object fails here.
        assertEquals(html.indexOf("DrasaBexBridge = {"), html.lastIndexOf("DrasaBexBridge = {"));
        // every function the native commands call is defined by the page
        for (String fn : new String[]{"scrollToAnchor", "applyTheme", "getScrollPosition", "setScrollPosition", "setScrollPercent",
                "getSelectionForBookmark", "getBookmarkPosition", "applyHighlights", "removeHighlight", "scrollToHighlight",
                "findInPage", "navigateFindMatch", "clearFindHighlights", "setupEventListeners", "notifyRenderComplete"}) {
            // The four-space indent plus "name: function(" matches a member of the bridge's object
            // literal; the function name is the assertion message, so a failure names the one that
            // is missing.
            assertTrue(fn, html.contains("    " + fn + ": function("));
        }
    }

    @Test
    public void exportInlinesTheAssets() {
        String html = new HtmlDocumentBuilder(new AssetReader(context, null), DOC, options(Theme.LIGHT, true)).build();
        // With export on, no script or stylesheet may point at the app's asset folder, because an
        // exported page has to work away from the app.
        assertFalse(html.contains("src=\"file:///android_asset/"));
        assertTrue(html.contains("\"mermaidTheme\":\"default\""));
    }

    @Test
    public void commandsBecomeTheBridgesJavaScript() {
        WebViewCommandHandler handler = new WebViewCommandHandler();
        WebView webView = new WebView(context);
        // The handler is given a real Robolectric WebView; its shadow keeps the last
        // loadDataWithBaseURL call and the last evaluated script, which the assertions below read.
        handler.setWebView(webView);
        ShadowWebView shadow = Shadows.shadowOf(webView);

        handler.execute(new WebViewCommand.LoadContent("<html>page</html>"));
        assertEquals("<html>page</html>", shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/", shadow.getLastLoadDataWithBaseURL().baseUrl);

        handler.execute(new WebViewCommand.ScrollToAnchor("it's-here", null));
        // The argument is emitted as a double-quoted string, so the apostrophe passes through
        // unescaped; the window.DrasaBexBridge guard turns each call into a no-op if the page has
        // not defined the bridge yet.
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.scrollToAnchor(\"it's-here\");", shadow.getLastEvaluatedJavascript());
        handler.execute(new WebViewCommand.SetScrollPercent(0.5f));
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.setScrollPercent(0.5);", shadow.getLastEvaluatedJavascript());
        handler.execute(new WebViewCommand.ApplyHighlights(Collections.singletonList(new HighlightData("b1", "say \"hi\"", null, "x", "#66FFD54F"))));
        // The highlight list is first serialized to JSON (the null prefix becomes ""), and that
        // JSON is then quoted again as a JavaScript string, so the quotes around hi are escaped
        // twice.
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.applyHighlights(\"[{\\\"bookmarkId\\\":\\\"b1\\\",\\\"selectedText\\\":\\\"say \\\\\\\"hi\\\\\\\"\\\",\\\"textPrefix\\\":\\\"\\\",\\\"textSuffix\\\":\\\"x\\\",\\\"color\\\":\\\"#66FFD54F\\\"}]\");",
                shadow.getLastEvaluatedJavascript());
        handler.execute(new WebViewCommand.UpdateStylesFromHtml("<style id=\"theme-style\">body{color:red}</style>"));
        // Only the CSS inside the theme-style element is passed on to applyTheme; the style tag
        // itself is dropped.
        assertEquals("if(window.DrasaBexBridge)window.DrasaBexBridge.applyTheme(\"body{color:red}\");", shadow.getLastEvaluatedJavascript());

        // each evaluated call names a function that the page defines
        String page = new HtmlDocumentBuilder(new AssetReader(context, null), DOC, options(Theme.LIGHT, false)).build();
        for (WebViewCommand c : new WebViewCommand[]{WebViewCommand.GetScrollPosition.INSTANCE, WebViewCommand.GetBookmarkPosition.INSTANCE,
                WebViewCommand.GetSelectionForBookmark.INSTANCE, new WebViewCommand.RemoveHighlight("b"), new WebViewCommand.ScrollToHighlight("b"),
                new WebViewCommand.SetScrollPosition(3), new WebViewCommand.ApplyTheme("x")}) {
            // Companion.toJavaScript produces the script without a WebView; the group captures the
            // word after "DrasaBexBridge.", and find() fails the test if a command produced no
            // bridge call at all.
            Matcher m = Pattern.compile("DrasaBexBridge\\.(\\w+)\\(").matcher(WebViewCommandHandler.Companion.toJavaScript(c));
            assertTrue(m.find());
            assertTrue(m.group(1), page.contains("    " + m.group(1) + ": function("));
        }
    }

    @Test
    public void pageCallsReachTheViewerAsMessages() {
        WebViewCommandHandler handler = new WebViewCommandHandler();
        java.util.List<WebViewMessage> got = new java.util.ArrayList<>();
        // The collector starts on the Unconfined dispatcher, so it runs on this thread and is
        // already subscribed when the bridge calls below begin; toList does not finish by itself,
        // so the job is cancelled afterwards.
        kotlinx.coroutines.Job job = kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE,
                kotlinx.coroutines.Dispatchers.getUnconfined(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, cont) -> kotlinx.coroutines.flow.FlowKt.toList(handler.commandFlow, got, (kotlin.coroutines.Continuation) cont));
        WebViewBridge bridge = new WebViewBridge(handler);
        // Well-formed metadata JSON becomes a RenderComplete message whose metadata object holds
        // the parsed fields.
        bridge.onRenderComplete("{\"title\":\"Guide\",\"headingCount\":2,\"imageCount\":0,\"mermaidDiagramCount\":1,\"wordCount\":9,\"estimatedReadingTime\":1}");
        // Metadata without the expected fields does not throw to the page; it arrives as a
        // RenderError message whose text starts with "Failed to parse metadata: ".
        bridge.onRenderComplete("{\"title\":\"broken\"}");
        bridge.onFindResult(3, 0);
        // The string "TRUE" reaches the viewer as TextSelectionChanged(false), as the assertion
        // below expects.
        bridge.onTextSelectionChanged("TRUE");
        bridge.onScrollPercentChanged(0.25f);
        bridge.onHeadingClicked("flow");
        job.cancel(null);

        // There is one message for each bridge call, in call order, and the failed parse counts as
        // one.
        assertEquals(6, got.size());
        WebViewMessage.RenderComplete done = (WebViewMessage.RenderComplete) got.get(0);
        assertEquals("Guide", done.getMetadata().getTitle());
        assertEquals(1, done.getMetadata().getMermaidDiagramCount());
        assertTrue(((WebViewMessage.RenderError) got.get(1)).getError().startsWith("Failed to parse metadata: "));
        assertEquals(new WebViewMessage.FindResult(3, 0), got.get(2));
        assertEquals(new WebViewMessage.TextSelectionChanged(false), got.get(3));
        assertEquals(new WebViewMessage.ScrollPercentChanged(0.25f), got.get(4));
        assertEquals(new WebViewMessage.HeadingClicked("flow"), got.get(5));
    }
}
